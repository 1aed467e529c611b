/*
 * An applet that shows one frame at a time from a filmstrip image whose frames are stacked
 * vertically, each one strip-height divided by num_frames tall, and lets the user step through
 * them by dragging, clicking, using the arrow keys or running an automatic back-and-forth
 * animation. init reads the applet parameters, sets up the offscreen buffer and font, and marks
 * the applet dead if no filmstrip is named. The thread started by start loads the strip, builds
 * the per-frame draw offsets and the hotspot list, then runs the animation loop. paint composes
 * everything offscreen and copies it out; hit testing and highlighting share f_pointDrawOffset and
 * f_intHSpotNdx, and the mouse handlers ignore events until loading is done and the applet is not
 * dead.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

public class objplay extends Applet implements Runnable
   {
   /**
    * Border fill, bevel highlight, bevel shadow and blurb text colours, shared by the border, the
    * blurb box and the loading screens.
    */
   private static Color kcol_BordFill = Color.darkGray;
   private static Color kcol_Hilite   = Color.lightGray;
   private static Color kcol_Shadow   = Color.black;
   private static Color kcol_BlurbTxt = Color.yellow;
   
   /**
    * The run loop continues only while this field holds the running thread, so nulling it in stop
    * ends the loop.
    */
   private Thread f_threadThisApplet;
   /**
    * Graphics of the offscreen image; paint draws through fresh create() copies so that the clip
    * set for one pass does not carry into the next.
    */
   public Graphics f_graphOffscrn;
   private Image f_imgOffscrn, f_imgSTRIP;
   private Vector f_vectFrameOffsets, f_vectHS;
   /**
    * f_intHSpotNdx is -1 for nothing under the mouse, -2 for the brand box, or an index into
    * f_vectHS; f_intBorderMargin is 0, 3 or 5 pixels.
    */
   private int f_intHSpotNdx, f_intNumFrames, f_intCurrentFrame,
               f_intPaintFail, f_intBorderMargin;
   /**
    * f_boolMUpDone is false from a press or drag until the release; f_boolHSFrame true means
    * hotspots get outlines only and no cropped panel image; f_boolCWise swaps which way "forward"
    * moves for keys, drags and clicks.
    */
   private boolean f_boolFirstTime, f_boolOldJDK, f_boolMSJDK,
                   f_boolShowAllHS, f_boolAppletDie,
                   f_boolFirstMUp, f_boolHSFrame, f_boolLoop,
                   f_boolCWise, f_boolInitDone, f_boolFlushRAM,
                   f_boolStartAnimate, 	f_boolAnimDirection, f_boolMUpDone;
   private String f_strSTRIPfilename, f_strLoadPrompt, f_strUserPrompt,
                  f_strBrandPrompt="\u00a9 brandmark", f_strBrandURL="www.brandmark.example";
   private Font f_font_Blurb;
   private FontMetrics f_fmetrics_Blurb;
   /**
    * Set by myBlurbBox whenever the brand text is drawn and hit-tested by mouseMove; it starts
    * empty, so nothing matches it until the first draw.
    */
   private Rectangle f_rectBrandBox;
   /**
    * f_pointDrawOffset refers to one of the Point objects stored in f_vectFrameOffsets, not to a
    * copy of it.
    */
   private Point f_pointDrawOffset, f_pointMDown, f_pointDragPos;

   /**
    * Left and right arrows step one frame, the spacebar toggles the outlines of all hotspots, and
    * any other key only stops the animation; every key event is consumed.
    */
   public boolean keyDown(Event evt, int key)        //Cursor keys & spacebar
      {
      if(evt.id==Event.KEY_ACTION)
          switch(key)
              {
              case Event.LEFT:
                  // Left passes true, which increments the frame when clockwise is on.
                  myAdvanceFrame(true);
                  break;
              case Event.RIGHT:
                  myAdvanceFrame(false);
                  break;
              default:
                  f_boolStartAnimate=false;
                  break;
              }
      else if(evt.id==Event.KEY_PRESS)
          switch(key)
              {
              case ' ':
                  f_boolStartAnimate=false;
                  f_boolShowAllHS=!f_boolShowAllHS;
                  repaint();
                  break;
              default:
                  f_boolStartAnimate=false;
                  break;
              }
      return true;
      }

   /**
    * Takes keyboard focus so keyDown receives keys, and shows a hint that depends on whether any
    * hotspots were built.
    */
   public boolean mouseEnter(Event evt, int x, int y)
      {
      try
         {
         if(f_boolInitDone&&!f_boolAppletDie)
             {
             requestFocus();
             getAppletContext().showStatus(f_vectHS==null?"Click & drag L or R to pan"
              :"[Spacebar] to show/hide hotspot guides...");
             // Treats the button as released on entry, so a press that began outside does not
             // block the next mouseDown.
             f_boolMUpDone=true;
             mySetCursor(Frame.DEFAULT_CURSOR);
             return true;
             }
         else return false;
         }
      catch(NullPointerException e)
         {
         return false;
         }
      }

   /**
    * interrupt cuts short the thread's current sleep, and nulling the field makes the run loop's
    * identity check fail; a later start creates a new thread.
    */
   public void stop()
      {
      if(f_threadThisApplet!=null&&f_threadThisApplet.isAlive())
          {
          f_threadThisApplet.interrupt();
          }
      f_threadThisApplet=null;
      }

   /**
    * Reads hotspot_1, hotspot_2 and so on up to hotspot_(maxNumberSpots-1), stopping at the first
    * missing one, and lets op_hs.setData parse each against the strip's full size. Entries it
    * rejects are dropped. Returns null when none were accepted or memory runs out, so callers
    * treat a null list as "no hotspots".
    */
   private Vector myBuildHSVect(Image img, int maxNumberSpots)
      {                                           // Create a Vector of hotspot rectangles
      op_hs ohsTEMP;                              // & add to each HotSpot's attributes
      Dimension RealSize;
      Vector vectTEMP=null;
      String strTEMP;
      boolean boolHSassembled=false;
      try
         {
         RealSize=new Dimension(img.getWidth(this),img.getHeight(this));
         vectTEMP=new Vector();
         for(int i=1;i<maxNumberSpots;i++)
            {
            strTEMP=getParameter("hotspot_"+String.valueOf(i));
            if(strTEMP==null) break;
            ohsTEMP=new op_hs();
            if(ohsTEMP.setData(strTEMP,RealSize))
                {
                // A cropped panel image is made only when hs_solid_panel asked for one.
                if(!f_boolHSFrame)
                    ohsTEMP.setHSImg(myCreateHSImg(img,ohsTEMP));
                vectTEMP.addElement(ohsTEMP);
                boolHSassembled=true;
                }
            else ohsTEMP=null;
            }
         if(!boolHSassembled)
            {
            vectTEMP=null;
            // Thrown so that the empty case ends in the same null return as the catch below.
            throw new NullPointerException();
            }
         return vectTEMP;
         }
      catch(OutOfMemoryError e)
         {
         return null;
         }
      catch(NullPointerException e)
         {
         return null;
         }
      }

   /**
    * Outlines the hovered hotspot, or all of them in show-all mode, in applet coordinates for the
    * current frame. The hovered one also gets a second outline shifted up and left by one pixel,
    * its panel image, its target URL in the status bar and its mouse-over text as the prompt that
    * paint shows next.
    */
   private void myHiliteHS(Graphics g)
      {
      // Hotspots are neither tracked nor drawn while the animation runs.
      if(f_vectHS==null||f_boolStartAnimate) return;
      if(f_intHSpotNdx==-1&&!f_boolShowAllHS) return;

      int i,j;
      Rectangle rectTEMP=new Rectangle(), rectThis;
      Image imgTEMP=null;
      op_hs ohsTEMP;
      URL urlTEMP;

      // The do-while runs once for the hovered index alone, or walks 0 to size-1 in show-all mode;
      // an index of -2 makes elementAt throw, which is caught, so nothing is drawn.
      i=(f_boolShowAllHS?0:f_intHSpotNdx);
      j=f_vectHS.size();
      do
         {
         try
            {
            ohsTEMP=(op_hs)f_vectHS.elementAt(i);
            rectThis=ohsTEMP.getRect();
            if(i==f_intHSpotNdx) f_strUserPrompt=ohsTEMP.getMOverStr();
            // Hotspot rectangles are in strip coordinates; adding the frame offset maps them onto
            // the applet, e.g. strip y 250 in frame 3 of 100-px frames (offset -200) lands at y
            // 50.
            rectTEMP.reshape(
             rectThis.x+f_pointDrawOffset.x,
             rectThis.y+f_pointDrawOffset.y,
             rectThis.width, rectThis.height);
            // Only hotspots that fall inside the visible frame are drawn.
            if(bounds().intersects(rectTEMP))
               {
               g.setColor(ohsTEMP.getColor());
               g.drawRect(rectTEMP.x+1,rectTEMP.y+1,rectTEMP.width-2,rectTEMP.height-2);
               if(i==f_intHSpotNdx)
                   {
                   g.drawRect(rectTEMP.x,rectTEMP.y,rectTEMP.width-2,rectTEMP.height-2);
                   imgTEMP=ohsTEMP.getHSImg();
                   urlTEMP=ohsTEMP.getTargetURL(getDocumentBase());
                   if(imgTEMP!=null)
                       g.drawImage(imgTEMP,rectTEMP.x,rectTEMP.y,null);
                   getAppletContext().showStatus(urlTEMP.toString());
                   }
               }
            }
         catch(ArrayIndexOutOfBoundsException e) {}
         } while(f_boolShowAllHS&&++i<j);
      }

   public boolean mouseExit(Event evt, int x, int y)
      {
      try
         {
         if(f_boolInitDone&&!f_boolAppletDie)
             {
             // Clearing the hover index lets the next paint drop the highlight.
             f_intHSpotNdx=-1;
             repaint();
             return true;
             }
         else return false;
         }
      catch(NullPointerException e)
         {
         return false;
         }
      }

   /**
    * Polls the strip every 100 ms for up to 1500 passes until MediaTracker reports it complete,
    * repainting each pass so the loading preview grows. On an abort or error it reloads the image
    * and reassigns f_imgSTRIP; nRetries counts 3, 2, 1 and then 0, so the fourth failure marks the
    * applet dead and returns false.
    */
   private boolean myImgLoad(Image imgParm, String strImgname)
      {
      boolean boolLoadStatus=false, boolDimsKnown=false;
      MediaTracker mediaTEMP;
      int k, j, i=0, nRetries=3;

      if(imgParm!=null&&strImgname!="")
          {
          mediaTEMP=new MediaTracker(this);
          mediaTEMP.addImage(imgParm, 0);
          do
             {
             repaint();
             myThreadDelay(100);
             k=imgParm.getWidth(this);
             j=imgParm.getHeight(this);
             // myMoreInit needs the strip height, so it runs once, as soon as both dimensions are
             // known.
             if(k>0&&j>0&&!boolDimsKnown)           //If dims known,
                {                                   //  better go do
                myMoreInit();                       //  more init.
                boolDimsKnown=true;
                }
             // Passing true also starts loading if it has not yet begun.
             k=mediaTEMP.statusID(0,true);
             if(k==MediaTracker.ABORTED||k==MediaTracker.ERRORED)
                 {
                 if(nRetries--<=0)
                    {
                    f_boolAppletDie=true;
                    myFail("Image missing or bad : abort",null);
                    return false;
                    }
                 myFail("Image load failed : reloading...",null);
                 mediaTEMP.removeImage(imgParm);
                 imgParm.flush();
                 imgParm=f_imgSTRIP=getImage(getDocumentBase(),strImgname);
                 mediaTEMP.addImage(imgParm, 0);
                 }
             else
                 boolLoadStatus=(k==MediaTracker.COMPLETE);
             } while(!boolLoadStatus&&++i<1500);
          }
      return boolLoadStatus;
      }

   /**
    * Draws a status message in the standard blurb colour and discards the box bounds.
    */
   private void myStatusBox(Graphics g, String string)
      {
      myBlurbBox(g,string,kcol_BlurbTxt,new Rectangle());
      }

   /**
    * Logs the message and makes it the prompt shown by the next paint; it always returns false.
    */
   private boolean myFail(String string, Exception e)
      {
      System.err.println(string);
      if(e!=null)
         e.printStackTrace();
      f_strUserPrompt=string;
      mySetCursor(Frame.DEFAULT_CURSOR);
      repaint();
      return false;
      }

   public void paint(Graphics grOuter)
      {
      try
         {
         // vh is the height of one frame, the strip height divided by the frame count.
         int i,j,k=0,l=0,w=size().width,h=size().height,vw=f_imgSTRIP==null?0:f_imgSTRIP.getWidth(this),vh=f_imgSTRIP==null?0:f_imgSTRIP.getHeight(this)/f_intNumFrames;
         // A copy, so the clipRect below does not limit the border pass that uses a new copy.
         Graphics g=f_graphOffscrn.create();
         if(bounds().width>0&&f_imgOffscrn!=null)
            {
            if(f_boolAppletDie)                     //Show fatal error
                {                                   //like-so
                g.setColor(Color.red);
                g.fillRect(0,0,w,h);
                }
            else
                {                                   //Display recommended
                // When the applet is larger than one frame plus the border on each side, e.g.
                // wider than 410 for a 400-px frame with a 5-px margin, the suggested size is
                // printed just below the frame area.
                if(w>vw+2*f_intBorderMargin||        //  applet size if the
                    h>vh+2*f_intBorderMargin)        //  applet is too big
                    {
                    if(vw>0)
                        {
                        g.setColor(kcol_BordFill);
                        g.fillRect(0,0,w,h);
                        String strTEMP="Recommend applet WIDTH = "+vw+
                           " & HEIGHT = "+vh;
                        g.setFont(f_font_Blurb);
                        j=10+5+vh;
                        g.setColor(Color.black);
                        g.drawString(strTEMP,11,j+1);
                        g.setColor(kcol_BlurbTxt);
                        g.drawString(strTEMP,10,j);
                        }
                    }
                if(!f_boolInitDone)
                    {
               if(!f_boolMSJDK)
                   {
                  				// Before loading ends, the strip is stretched into three columns
                  				// (one if fewer than 3 frames), each shifted up by the applet
                  				// height. For a 300x200 applet this gives columns 100 wide of a
                  				// 600-tall strip, at y 0, -200 and -400, each showing the next
                  				// 200-px slice.
                  				j=f_intNumFrames<3?1:3;
                   w/=j;
                   h*=j;
                   while(j-->0)
                      {
                       g.drawImage(f_imgSTRIP,k,l,w,h,null);
                       k+=w;
                       l-=size().height;
                   	}
                    f_strUserPrompt=f_strLoadPrompt;
                    }
                else
                    {
                    // On the Microsoft VM only a plain panel with the loading prompt, centred
                    // vertically, is drawn.
                    g.setColor(kcol_BordFill);
                    g.fillRect(0,0,w,h);
                    g.setFont(new Font("Arial",Font.BOLD,12));
                    j=h/2;
                    g.setColor(Color.black);
                    g.drawString(f_strLoadPrompt,11,j+1);
                    g.setColor(kcol_BlurbTxt);
                    g.drawString(f_strLoadPrompt,10,j);
                    }
                }
            else
                {
                // Clipping to one frame hides the neighbouring frames, and the negative y offset
                // moves the current frame's top to y 0.
                g.clipRect(0,0,vw,vh);
                g.drawImage(f_imgSTRIP,f_pointDrawOffset.x,f_pointDrawOffset.y,null);
                myHiliteHS(g);

                if(f_boolStartAnimate)
                    f_strUserPrompt="Click & drag L or R to pan";

				// Run (triangle) and pause (square) buttons
					g.setColor( new Color(0x444444));

					// The run triangle spans x w-60..w-49 and y h-17..h-5, and the pause square
					// spans w-35..w-25 and h-15..h-5; mouseUp tests matching areas.
					int xa[]= new int[3];
					int ya[]= new int[3];
					xa[0]=w-60;
					xa[1]=w-60;
					xa[2]=w-49;

					ya[0]=h-5;
					ya[1]=h-17;
					ya[2]=h-11;

             		g.fillPolygon(xa,ya, 3);

					g.fillRect(w-35, h-15, 10, 10);
                }
            }
            g=null;
            g=f_graphOffscrn.create();
            myDrawPanelBorder(g,f_intBorderMargin);
            // A prompt is shown by one paint only, then cleared so the brand box returns, except
            // after a fatal error, where it stays on every later paint.
            if(f_strUserPrompt!=null)
                {
                myBlurbBox(g,f_strUserPrompt,kcol_BlurbTxt,new Rectangle());
                f_strUserPrompt=f_boolAppletDie?f_strUserPrompt:null;
                f_boolInitDone=f_boolAppletDie?true:f_boolInitDone;
                }
            else
                if(f_boolMUpDone&&!f_boolStartAnimate)
              myBlurbBox(g,f_strBrandPrompt,Color.lightGray,f_rectBrandBox);
        grOuter.drawImage(f_imgOffscrn,0,0,this);
        getToolkit().sync();
        }
        }
     catch(NullPointerException e)
        {
        // A null field, such as the draw offset before myMoreInit, triggers up to three repaints;
        // the fourth failure goes to myFail.
        if(f_intPaintFail++<3)
           repaint();
        else
           myFail("Paint failed: Abort",e);
        }
     }

   /**
    * Builds one draw offset per frame, frame j at y -(k*(j-1)). For a 1200-tall strip with 4
    * frames, k is 300 and the offsets are 0, -300, -600 and -900. Element 0 is the same Point as
    * frame 1, so a lookup at index 0 stays in range.
    */
   private void myMoreInit()
      {
      int j,k;

      f_pointDrawOffset=new Point(0,0);
      f_vectFrameOffsets=new Vector();
      // Integer division; leftover rows at the bottom of the strip are never shown.
      k=f_imgSTRIP.getHeight(this)/f_intNumFrames;

      // Because frames are 1-based instead of 0-based, we make element 0 identical
      // to 1 -- because if 0 is allowed to be >size().height,
      // b/c of how we key off current frame,
      // our lookup results are misregistered <- Also can't allow negative values!

      f_vectFrameOffsets.addElement(f_pointDrawOffset);
      for(j=1;j<=f_intNumFrames;j++)
         f_vectFrameOffsets.addElement(new Point(0,-(k*(j-1))));
      String s=getParameter("start_frame");
      // A non-numeric start_frame makes Integer.valueOf throw NumberFormatException out of this
      // method.
      f_intCurrentFrame=(s!=null?Integer.valueOf(s).intValue():1);
      // An out-of-range start frame falls back to 1, whose offset (0,0) is already set.
      if(f_intCurrentFrame<=0||f_intCurrentFrame>f_intNumFrames)
          f_intCurrentFrame=1;
      else
          {
          f_pointDrawOffset=null;
          f_pointDrawOffset=(Point)f_vectFrameOffsets.elementAt(f_intCurrentFrame);
          }
      }

   /**
    * Defaults before init; init resets most of them and sets the parameter-driven ones.
    */
   public objplay()
      {
      f_intHSpotNdx=-1;
      f_intNumFrames=-1;
      f_intCurrentFrame=1;
      f_intBorderMargin=5;
      f_boolFirstTime=true;
      f_boolOldJDK=true;
      f_boolMSJDK=false;
      f_boolShowAllHS=false;
      f_boolAppletDie=false;
      f_boolFirstMUp=true;
      f_boolHSFrame=false;
    f_boolLoop=false;
      f_boolCWise=true;
      f_boolInitDone=false;
    f_boolFlushRAM=true;
    f_boolStartAnimate=true;
        f_boolAnimDirection=true;
      f_boolMUpDone=true;
      }

   /**
    * Checks the run and pause buttons first, then a click on the same hotspot that was hovered,
    * then a click on the brand box, and otherwise a click without drag that steps the frame by
    * which half of the applet was clicked.
    */
   public boolean mouseUp(Event evt, int x, int y)
      {
      try
         {
         if(f_boolInitDone&&!f_boolAppletDie)
            {
            URL urlTEMP;
            op_hs ohsTEMP;
            String strTEMP, strTEMP2;
            int ndx;
            // Run (as Animate) function on mUp inside the Run / Pause buttons.
            	f_boolStartAnimate = false;
            f_boolMUpDone=true;

				    int w=size().width, h=size().height;
					if (x< w-49 && x> w-60 && y< h-5 && y> h-16 )  // Inside Run button
					{
						f_boolAnimDirection=true;
						f_boolStartAnimate=true;
						// With the direction just set to forward, this nudge keeps the loop's
						// first step in range: from the last frame N it moves to N-1, so the next
						// advance shows N and the loop turns round. From frame 1 it jumps to 2, so
						// the first step shows 3; the offset is not updated until that step.
						if(f_intCurrentFrame==f_intNumFrames) f_intCurrentFrame -=1;  // Step back from the end so the run can proceed
						if(f_intCurrentFrame==1) f_intCurrentFrame=2;
						return true;
					}
					else
						if(x< w-25 && x> w-35 && y< h-5 && y> h-15 )  // Inside Pause button
						{
							f_boolStartAnimate = false;
							return true;
						}
				
				// [ End Run Button ]
				
            ndx=myMouseInHS(x,y);
            strTEMP="http://";
            strTEMP2="_top";
            // mouseDrag resets the hover index, so a drag that ends over a hotspot opens nothing.
            if(f_intHSpotNdx!=-1&&ndx==f_intHSpotNdx)
               {
                 try
       {
               ohsTEMP=(op_hs)f_vectHS.elementAt(f_intHSpotNdx);
               urlTEMP=ohsTEMP.getTargetURL(getDocumentBase());
               strTEMP2=ohsTEMP.getTargetFrame();
               getAppletContext().showDocument(urlTEMP,strTEMP2);
       }
      catch(ArrayIndexOutOfBoundsException e) {;}
               }
            else
            if(f_intHSpotNdx==-2)
                 try {
                  strTEMP=strTEMP+f_strBrandURL;
                 urlTEMP=new URL(getDocumentBase(),strTEMP);
                    getAppletContext().showDocument(urlTEMP,strTEMP2);
                    } catch(MalformedURLException e) {;}
            else
                if(!f_boolFirstMUp  && (Math.abs(f_pointMDown.x-x)<=1))
                   myAdvanceFrame(evt.x<(bounds().width/2));
            // Clears the hover so the next mouseMove re-evaluates and repaints it.
            f_intHSpotNdx=-1;
            f_boolFirstMUp=false;
            repaint();
            mySetCursor(Frame.DEFAULT_CURSOR);
            return true;
            }
         else return false;
         }
      catch(NullPointerException e)
         {
         return false;
         }
      }

   public void destroy()
      {
      // Skipped when cache_img was set to yes or true.
      if(f_boolFlushRAM)
         {
         if(f_imgSTRIP!=null) f_imgSTRIP.flush();
         if(f_imgOffscrn!=null) f_imgOffscrn.flush();
         }
      }

   /**
    * The direction is XOR'd with clockwise; out-of-range frames wrap when looping and clamp
    * otherwise. With 8 frames, stepping past frame 8 gives 1 when looping and leaves 8 otherwise.
    * The single-frame check also guards the animation loop.
    */
   private void myAdvanceFrame(boolean boolFwd)
      {
      if(f_intNumFrames<=1) return;
      f_intCurrentFrame=(f_boolCWise?boolFwd:!boolFwd)?++f_intCurrentFrame:
                                                       --f_intCurrentFrame;
      int k=f_intCurrentFrame;
      if(k<1) k=f_boolLoop?f_intNumFrames:1;
      else if(k>f_intNumFrames) k=f_boolLoop?1:f_intNumFrames;
      try { f_pointDrawOffset=null;
            // Shares the stored Point rather than copying it.
            f_pointDrawOffset=(Point)f_vectFrameOffsets.elementAt(k);
            f_intCurrentFrame=k;
            repaint();
             } catch(ArrayIndexOutOfBoundsException e) {;}
      }

   /**
    * Draws a bevelled frame of the given width around the applet; j and k are the inner right and
    * bottom edges, e.g. 295 and 195 for a 300x200 applet with a 5-px margin. Nothing is drawn for
    * width 0 or when j or k is 20 px or less.
    */
   private void myDrawPanelBorder(Graphics g, int width)
      {
      Dimension dim=new Dimension(size());
      int j=dim.width-width,
          k=dim.height-width,
          i=width-1,
          vn=dim.height-1,
          hn=dim.width-1;

      if(width>0&&j>20&&k>20)               //realize that comparing
          {                                 //  to spacing between corners
          g.setColor(kcol_BordFill);
          g.fillRect(0,0,
                      dim.width,width);     //  top band
          g.fillRect(0,k,
                      dim.width,width);     //  bottom band
          g.fillRect(0,0,
                      width,dim.height);    //  left side
          g.fillRect(j,0,
                      width,dim.height);    //  right side
          g.setColor(kcol_Shadow);
          g.drawLine(i,i,j,i);              //inside dark hzntal
          g.drawLine(i,i,i,k-1);            //inside dark vrtcl
          g.drawLine(0,vn,dim.width,vn);    //outside dark hzntal
          g.drawLine(hn,0,hn,vn);           //outside dark vrtcl
          g.setColor(kcol_Hilite);
          g.drawLine(i,k,j,k);              //first hilite hzntl
          g.drawLine(j,width,j,k);          //first hilite vrtcl
          g.drawLine(0,0,dim.width,0);      //last hilite hzntal
          g.drawLine(0,0,0,vn-1);           //last hilite vrtcl
          }
      }

   /**
    * Returns the index of the first hotspot containing the point in current-frame coordinates, so
    * an earlier entry wins where hotspots overlap, and -1 when none does or there is no list.
    */
   private int myMouseInHS(int x, int y)
      {
      int i, j;
      op_hs ohsTEMP;
      Rectangle rectTEMP, rectThis;

      if(f_vectHS==null) return -1;
      rectTEMP=new Rectangle();
      j=f_vectHS.size();
      for(i=0;i<j;i++)
         {
         try    {
                ohsTEMP=(op_hs)f_vectHS.elementAt(i);
                rectThis=ohsTEMP.getRect();
                rectTEMP.reshape(
                                  rectThis.x+f_pointDrawOffset.x,
                                  rectThis.y+f_pointDrawOffset.y,
                                  rectThis.width,
                                  rectThis.height);
                if(rectTEMP.inside(x,y))
                     return i;
          }
         catch(ArrayIndexOutOfBoundsException e) {}
         }
      return -1;
      }

   /**
    * Draws the text in a box at the bottom left, just inside the border: width is the string width
    * plus the font's max advance, height is ascent plus descent plus twice the leading plus 1. The
    * text gets a leading space and a black 1-px drop shadow. The box bounds go into blrbRect for
    * hit testing, while a null or empty string draws nothing and leaves blrbRect as it was.
    */
   private void myBlurbBox(Graphics g, String str, Color blrbClr, Rectangle blrbRect)
      {
      int i,j,k,l,m,top;
      if(str!=null&&str.length()!=0)
         {
         k=f_fmetrics_Blurb.getMaxAdvance();
         j=f_fmetrics_Blurb.getLeading();
         i=f_fmetrics_Blurb.getMaxAscent();
         m=f_fmetrics_Blurb.stringWidth(str)+k;         //width of blurb
         l=i+f_fmetrics_Blurb.getMaxDescent()+j+j+1;    //height of blurb
         k=f_intBorderMargin;
         top=size().height-f_intBorderMargin-l;
         g.setColor(kcol_BordFill);
         g.fillRect(k-1,top,m+1,l+1);
         g.setColor(kcol_Hilite);
         g.drawLine(k+1,top-1,
                    k+m-1,top-1);
         g.setColor(kcol_Shadow);
         g.drawLine(k+m,top,
                    k+m,top+l);
         str=" "+str;
         g.setFont(f_font_Blurb);
         g.setColor(Color.black);
         g.drawString(str,k+1+1,top+j+i+1);
         g.setColor(blrbClr);
         g.drawString(str,k+1,top+j+i);
         blrbRect.reshape(k,top,m,l);
         }
      }

   /**
    * Skips the default background clear; paint covers the whole applet from the offscreen image.
    */
   public void update(Graphics g)
      {
      paint(g);
      }

   private void myBrandBox(Graphics g, String string)
      {
      myBlurbBox(g,string,Color.lightGray,f_rectBrandBox);
      }

   /**
    * After stop nulls the field, a new thread starts, and its run skips loading when
    * f_boolInitDone is already true.
    */
   public void start()
      {
      if(f_threadThisApplet==null)
          {
          f_threadThisApplet=new Thread(this);
          f_threadThisApplet.start();
          }
      }

   public String getAppletInfo()
      {
      return "PanoramicObject ExampleVendorLtd.";
      }

   /**
    * Records the press point for click and drag detection; a second press before a release is
    * refused because f_boolMUpDone is still false.
    */
   public boolean mouseDown(Event evt, int x, int y)   // If click then any mouseMove over will be registered again
      {
      try
         {
         if(f_boolInitDone&&!f_boolAppletDie&&f_boolMUpDone)
            {
            f_pointMDown=f_pointDragPos=new Point(x,y);
            f_boolMUpDone=false;
            if((f_intHSpotNdx==-2)&&(f_intNumFrames>1))
			        mySetCursor(Frame.E_RESIZE_CURSOR);
            return true;
            }
         else return false;
         }
      catch(NullPointerException e)
         {
         return false;
         }
      }

   protected void finalize()
      {
      if(f_boolFlushRAM)
          {
          f_imgSTRIP=null;
          f_imgOffscrn=null;
          f_vectHS=null;
          }
      }

   /**
    * Crops the strip to the hotspot rectangle, in strip coordinates, and then passes the result
    * through the op_hs object, used here as an ImageFilter.
    */
   private Image myCreateHSImg(Image srcImage, op_hs ohsTEMP)
      {
                        //Crop srcImage, then run it through the hotspot's filter
      Image imgHS=null;
      CropImageFilter cropfltr;
      FilteredImageSource croppedimgsource;
      Rectangle rectTEMP=null;
      int w=bounds().width, h=bounds().height;
      rectTEMP=ohsTEMP.getRect();
      cropfltr=new CropImageFilter(
                              rectTEMP.x,
                              rectTEMP.y,
                              rectTEMP.width,
                              rectTEMP.height);

      croppedimgsource=new FilteredImageSource(srcImage.getSource(),cropfltr);
      imgHS=createImage(new FilteredImageSource(croppedimgsource, ohsTEMP));
      // Drawing at (w,h) lies outside the offscreen image, so production of the image starts
      // without leaving a mark.
      f_graphOffscrn.drawImage(imgHS,w,h,null);   //drawn outside the visible area to start producing the image
      return imgHS;
      }

   public void run()
      {
      // Priority 3, just above minimum.
      f_threadThisApplet.setPriority(Thread.MIN_PRIORITY+2);
      mySetCursor(Frame.WAIT_CURSOR);
      repaint();

      if(!f_boolInitDone)
         {
         if(myImgLoad(f_imgSTRIP,f_strSTRIPfilename))
               {
            f_strLoadPrompt="Assembling Hotspots...";
            repaint();
            // The loop stops at hotspot_999.
            f_vectHS=myBuildHSVect(f_imgSTRIP,1000);
            }
         System.gc();
         // Set even when loading failed, so the handlers and the loop proceed; a failed load
         // leaves f_vectHS null, and an abort also sets f_boolAppletDie.
         f_boolInitDone=true;
         mySetCursor(Frame.DEFAULT_CURSOR);
         }

      if(f_boolInitDone)          //Animation loop: runs back and forth
         {                        //  between the first and last frame
         if(f_intNumFrames==1)
             f_boolStartAnimate=false;
         // Ends once stop nulls the field or a newer thread replaces it.
         while(f_threadThisApplet==Thread.currentThread())
            {
            if(f_boolStartAnimate)
               {
               repaint();
               // About 3 frames a second.
               myThreadDelay(333);
               // Comparing the direction with clockwise cancels the XOR in myAdvanceFrame, so a
               // true direction always increments the frame. With 4 frames, starting at 1 it shows
               // 2, 3 and 4, turns, then 3, 2 and 1, and turns again.
               myAdvanceFrame(f_boolAnimDirection==f_boolCWise);
               if((f_intCurrentFrame==1)||(f_intNumFrames==f_intCurrentFrame))				
                  {
          		 f_boolAnimDirection= !f_boolAnimDirection;
              }
           }
            else myThreadDelay(100);
         }
     }
   repaint();
      }

   /**
    * Detects the VM, resets the runtime state, and picks a font face from the OS. It then creates
    * the offscreen buffer at the applet size and reads the parameters. A missing filmstrip_file
    * marks the applet dead; other exceptions are swallowed, leaving later parameters at their
    * earlier values.
    */
   public void init()
      {
      String strTEMP=System.getProperty("java.version"),
             strTEMP2=System.getProperty("java.vendor"),
             strTEMP3=System.getProperty("os.name");
      // A 1.0 VM gets the move cursor while dragging.
      f_boolOldJDK=strTEMP.startsWith("1.0");
      f_boolMSJDK=strTEMP2.startsWith("Microsoft")&&
                  strTEMP3.startsWith("Win");
      f_vectFrameOffsets=null;
      f_vectHS=null;
      f_pointDrawOffset=null;
      f_intHSpotNdx=-1;
      f_intCurrentFrame=1;
      f_boolAppletDie=false;
      f_boolInitDone=false;
      f_strUserPrompt=null;
      f_intPaintFail=0;
      f_rectBrandBox=new Rectangle();
      f_boolAnimDirection=true;
        f_boolStartAnimate=true;
        f_boolFirstMUp=true;
      f_strLoadPrompt="Loading Frames...";

      int i=10;
      String strFontFace="Courier";
      if(strTEMP3.startsWith("Mac"))
          strFontFace="Geneva";
      else if(strTEMP3.startsWith("Win"))
          strFontFace="Arial";
      // Starts at 10 pt and adds 2 until the metrics height is at least 10 px.
      while(true)
         {
         try{
            f_font_Blurb=new Font(strFontFace,Font.PLAIN,i);
            f_fmetrics_Blurb=getFontMetrics(f_font_Blurb);
            }
         catch(Exception e)
            {
        myFail("Font & FMetrics alloc failure",e);
            return;
            }
         if(f_fmetrics_Blurb.getHeight()<10)
             {
             i+=2;
             f_font_Blurb=null;
             f_fmetrics_Blurb=null;
             continue;
             }
         else break;
         }
      try
         {
      f_imgOffscrn=createImage(size().width,size().height);
      f_graphOffscrn=f_imgOffscrn.getGraphics();
         f_strSTRIPfilename=getParameter("filmstrip_file");
         if(f_strSTRIPfilename==null)  throw new Exception();
         f_imgSTRIP=getImage(getDocumentBase(),f_strSTRIPfilename);
         strTEMP=getParameter("num_frames");    //get param!
         f_intNumFrames=1;
         if(strTEMP!=null)                        //set param!
            f_intNumFrames=Integer.valueOf(strTEMP).intValue();
         // Zero or negative frame counts become 1.
         f_intNumFrames=f_intNumFrames<=0?1:f_intNumFrames;
         f_boolLoop=true;
         strTEMP=getParameter("loop");
         if(strTEMP!=null)
             f_boolLoop=(strTEMP.equalsIgnoreCase("no"))||
                (strTEMP.equalsIgnoreCase("false"))?false:true;
         f_boolCWise=true;
         strTEMP=getParameter("clockwise");
         if(strTEMP!=null)
             f_boolCWise=(strTEMP.equalsIgnoreCase("yes"))||
                (strTEMP.equalsIgnoreCase("true"))?true:false;
         f_boolFlushRAM=true;
         strTEMP=getParameter("cache_img");
         if(strTEMP!=null)
             f_boolFlushRAM=(strTEMP.equalsIgnoreCase("yes"))||
                (strTEMP.equalsIgnoreCase("true"))?false:true;
         f_intBorderMargin=5;
         strTEMP=getParameter("draw_border");
         if(strTEMP!=null)
             f_intBorderMargin=(strTEMP.equalsIgnoreCase("no"))||
                (strTEMP.equalsIgnoreCase("false"))?0:
                (strTEMP.equalsIgnoreCase("thin"))?3:5;
         f_boolHSFrame=true;
         strTEMP=getParameter("hs_solid_panel");
         if(strTEMP!=null)
             f_boolHSFrame=(strTEMP.equalsIgnoreCase("yes"))||
                (strTEMP.equalsIgnoreCase("true"))?false:true;
         f_boolShowAllHS=true;
         strTEMP=getParameter("start_showHS");
         if(strTEMP!=null)
             f_boolShowAllHS=(strTEMP.equalsIgnoreCase("no"))||
                (strTEMP.equalsIgnoreCase("false"))?false:true;
         }
      catch(Exception e)
         {
         if(f_strSTRIPfilename==null)
            {
            f_imgSTRIP=null;
            f_strSTRIPfilename="";
            f_boolAppletDie=true;
        myFail("filmstrip_file param empty or missing!",null);
            }
         }
      }

   /**
    * An interrupt only shortens the sleep; callers check their own conditions afterwards.
    */
   private void myThreadDelay(int threadDelay)
         {
         try
           {
           Thread.sleep(threadDelay);
           } catch (InterruptedException e) {;}
         }

   /**
    * Each drag event more than 1 px from the previous one steps exactly one frame: moving left
    * (k>0) steps forward, and the cursor shows the direction. It also stops the animation and
    * clears the hover index.
    */
   public boolean mouseDrag(Event evt, int x, int y)   // to avoid autoAdvance on mUp
      {
        byte cursorType=Frame.DEFAULT_CURSOR;
      int k;
      try
         {
         if(f_boolInitDone&&!f_boolAppletDie)
            {
            if(f_intNumFrames>1)
               {
               f_boolStartAnimate=false;
               f_boolMUpDone=false;
               k=f_pointDragPos.x-x;
               if(Math.abs(k)>1)
                   {
                   // k<=0 means the pointer moved right, giving the west-resize cursor.
                   cursorType=(byte)(k<=0?Frame.W_RESIZE_CURSOR:Frame.E_RESIZE_CURSOR);
                   myAdvanceFrame(k>0);
                   }
               cursorType=f_boolOldJDK?Frame.MOVE_CURSOR:cursorType;
               if(cursorType!=Frame.DEFAULT_CURSOR)
                   mySetCursor(cursorType);
               f_pointDragPos=new Point(x,y);
               f_intHSpotNdx=-1;
               }
            return true;
            }
         else return false;
         }
      catch(NullPointerException e)
         {
         return false;
         }
      }

   /**
    * Sets the cursor on the parent only when it differs; if the parent is not a Frame, the cast
    * fails and the exception is swallowed, leaving the cursor unchanged.
    */
   private void mySetCursor(int i)
      {                                       //Set Mouse Cursor
      Frame parentFrame;
      try
         {
         parentFrame=(Frame)getParent();      //Conditional to minimize
         if(parentFrame.getCursorType()!=i)   //  crashes for non-browsers
            parentFrame.setCursor(i);
         }
        catch(Exception e) {;}

      }

   /**
    * The brand box takes priority, and the status bar shows its URL only on first entry.
    * Otherwise, when not animating, a change of hovered hotspot repaints to move the highlight,
    * and the cursor and status hint change only when no button is held.
    */
   public boolean mouseMove(Event evt, int x, int y)
      {
      int i;
      try
         {
         if(f_boolInitDone&&!f_boolAppletDie)
            {
            if(f_rectBrandBox.inside(x,y))
                {
                if(f_intHSpotNdx!=-2)
                    {
                    getAppletContext().showStatus(f_strBrandURL);
                    mySetCursor(Frame.HAND_CURSOR);
                    }
                f_intHSpotNdx=-2;
                }
            else
                {       // hotspots are not tracked while the
                if(!f_boolStartAnimate)
                {           // animation is running
                  i=myMouseInHS(x,y);
                if(f_intHSpotNdx!=i)
                    {
                    if(f_boolMUpDone)
                       {
                       if(i>=0) mySetCursor(Frame.HAND_CURSOR);
                       else
                           {
                           mySetCursor(Frame.DEFAULT_CURSOR);
                           getAppletContext().showStatus(f_vectHS==null?"Click & drag L or R to pan"
                              :"[Spacebar] to show/hide hotspot guides...");
                           }
                       }
                    f_intHSpotNdx=i;
                    repaint();
                    }
                }
              }
            return true;
            }
         else return false;
         }
      catch(NullPointerException e)
         {
         return false;
         }
      }
   }
