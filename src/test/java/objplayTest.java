/*
 * JUnit tests that act as the objplay applet's host and check what it paints, prints and opens.
 * Each test calls start, which draws a PNG strip of N solid-colour frames into a fresh temporary
 * folder and runs the applet on it inside one shared Frame, with Host answering its parameter,
 * image, status and document calls. The tests drive the applet with mouse and key events
 * dispatched straight to it, then read its state back. They paint it into an offscreen image on
 * the event thread and map the centre pixel back to a frame number through frameColor. Polling
 * helpers (waitFor, still, turns) cover the applet's own timing, and stopAll tears each applet
 * down before the next.
 */
import static org.junit.Assert.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.applet.Applet;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Plays the applet's host: hands it its parameters, shows it in a Frame,
// sends it AWT events and reads what it paints, shows and opens.
public class objplayTest
   {
   static final int W=300, H=120, N=4;            // frame size, frames in the strip
   /**
    * Button probe points near the bottom-right corner: Pause at (270,110) and Run at (245,110).
    */
   static final int PAUSE_X=W-30, RUN_X=W-55, BUTTON_Y=H-10;

   @Rule public TemporaryFolder f_tmp=new TemporaryFolder();
   static Frame s_frame;                          // the host's window, shown once
   private objplay f_applet;
   private Host f_host;
   /**
    * Read and decremented by Host.getImage.
    */
   private int f_badImages;                       // how many images the host fails to fetch first

   /**
    * The test thread polls status and documents while the applet may write them from other
    * threads, hence the volatile field and the synchronized list.
    */
   class Host implements AppletStub, AppletContext
      {
      HashMap<String,String> params=new HashMap<String,String>();
      volatile String status="";
      List<String> documents=Collections.synchronizedList(new ArrayList<String>());
      /**
       * The temporary strip folder, given as both document base and code base, so "strip.png"
       * resolves inside it.
       */
      URL base;

      public boolean isActive() { return true; }
      public URL getDocumentBase() { return base; }
      public URL getCodeBase() { return base; }
      public String getParameter(String name) { return params.get(name); }
      public AppletContext getAppletContext() { return this; }
      public void appletResize(int w, int h) {}
      public AudioClip getAudioClip(URL url) { return null; }
      public Image getImage(URL url)
         {
         // Post-decrement: with f_badImages=1 the first call gets an image made from one byte,
         // which cannot decode, and the count drops to 0. Later calls load the real URL. The count
         // may go negative, which still reads as not positive.
         return f_badImages-->0?Toolkit.getDefaultToolkit().createImage(new byte[1]):Toolkit.getDefaultToolkit().createImage(url);
         }
      public Applet getApplet(String name) { return null; }
      public Enumeration<Applet> getApplets() { return null; }
      public void showDocument(URL url) { showDocument(url,"_self"); }
      public void showDocument(URL url, String target) { documents.add(url+" "+target); }
      public void showStatus(String s) { status=s; }
      public void setStream(String key, InputStream stream) {}
      public InputStream getStream(String key) { return null; }
      public Iterator<String> getStreamKeys() { return null; }
      }

   /**
    * Frame 1 is (0,30,200), 2 is (0,90,150), 3 is (0,150,100) and 4 is (0,210,50), each distinct.
    * Only 1..4 give legal components; 0 or 5 would throw from the Color constructor.
    */
   static Color frameColor(int frame)
      {
      return new Color(0,60*frame-30,250-50*frame);
      }

   // Writes a strip of N plain frames, starts the applet on it with these
   // parameters (name, value, ...), as its host does.
   private void start(String... params) throws Exception
      {
      // Frames stacked vertically: frame i fills rows H*(i-1) to H*i-1 of a W by H*N image.
      BufferedImage strip=new BufferedImage(W,H*N,BufferedImage.TYPE_INT_RGB);
      Graphics g=strip.getGraphics();
      for(int i=1;i<=N;i++)
         {
         g.setColor(frameColor(i));
         g.fillRect(0,H*(i-1),W,H);
         }
      File dir=f_tmp.newFolder();
      ImageIO.write(strip,"png",new File(dir,"strip.png"));
      f_host=new Host();
      f_host.base=dir.toURI().toURL();
      f_host.params.put("filmstrip_file","strip.png");
      f_host.params.put("num_frames",String.valueOf(N));
      // Extra parameters come as name/value pairs and override the defaults above. A null value
      // makes getParameter return null, and an odd count would run past the array.
      for(int i=0;i<params.length;i+=2)
         f_host.params.put(params[i],params[i+1]);
      // The Frame is static and built once for all tests, with a null layout so setBounds places
      // the applet exactly.
      if(s_frame==null)
         {
         s_frame=new Frame();
         s_frame.setLayout(null);
         s_frame.setSize(W,H);
         s_frame.setVisible(true);
         }
      // Takes down the previous applet when a test calls start more than once.
      stopAll();
      f_applet=new objplay();
      f_applet.setStub(f_host);
      f_applet.setBounds(0,0,W,H);
      f_applet.setVisible(false);
      s_frame.add(f_applet);
      f_applet.init();
      f_applet.start();
      f_applet.setVisible(true);
      }

   /**
    * Stop, destroy and remove, so the shared Frame holds at most one applet at a time.
    */
   @After public void stopAll()
      {
      if(f_applet!=null)
         {
         f_applet.stop();
         f_applet.destroy();
         s_frame.remove(f_applet);
         }
      }

   private BufferedImage shot()
      {                                   // painted on the event thread, as the host paints
      BufferedImage img=new BufferedImage(W,H,BufferedImage.TYPE_INT_RGB);
      // invokeAndWait blocks until the paint is done. Its checked exceptions are wrapped so shot
      // can run inside BooleanSupplier lambdas.
      try { EventQueue.invokeAndWait(()->f_applet.paint(img.getGraphics())); }
      catch(Exception e) { throw new RuntimeException(e); }
      return img;
      }

   private static void waitFor(String what, BooleanSupplier cond) throws InterruptedException
      {
      // Up to 250 tries 20 ms apart, about five seconds, before failing with the description.
      for(int i=0;i<250;i++)
         {
         if(cond.getAsBoolean()) return;
         Thread.sleep(20);
         }
      fail("waited in vain for "+what);
      }

   private int frameShown()
      {
      // Returns 0 when the centre pixel matches no frame colour, as on an error screen or under an
      // overlay.
      int rgb=shot().getRGB(W/2,H/2);
      for(int i=1;i<=N;i++)
         if(frameColor(i).getRGB()==rgb) return i;
      return 0;
      }

   private void ready() throws InterruptedException
      {                                   // the Pause square is drawn once loaded
      // Opaque grey at the Pause position means the applet has loaded.
      waitFor("the Run and Pause buttons",()->shot().getRGB(PAUSE_X,BUTTON_Y)==0xFF444444);
      }

   private int still() throws InterruptedException
      {                                   // the frame shown, once it stays half a second
      // Two samples 500 ms apart must agree, tried up to ten times, about five seconds.
      for(int i=0;i<10;i++)
         {
         int frame=frameShown();
         Thread.sleep(500);
         if(frame==frameShown()) return frame;
         }
      fail("waited in vain for the frames to stand still");
      return 0;
      }

   private void turns(String frames) throws InterruptedException
      {                                   // the frames shown run through these, in order
      StringBuilder seen=new StringBuilder();
      waitFor("frames "+frames,()->
         {
         int f=frameShown();
         // Records each change of frame once as a digit, so steady frames collapse. For example,
         // shown frames 1,1,2,3,3,4,3 give "12343". Frame 0 appends '0', and digits assume N below
         // 10.
         if(seen.length()==0||seen.charAt(seen.length()-1)!=(char)('0'+f)) seen.append(f);
         return seen.indexOf(frames)>=0;
         });
      }

   private void mouse(int id, int x, int y)
      {
      // Moves carry no button mask; press, drag and release carry button 1 down.
      int mods=id==MouseEvent.MOUSE_MOVED?0:MouseEvent.BUTTON1_DOWN_MASK;
      // Component.dispatchEvent runs the applet's listeners on the calling thread before
      // returning, so the next shot sees the result.
      f_applet.dispatchEvent(new MouseEvent(f_applet,id,System.currentTimeMillis(),mods,x,y,1,false,MouseEvent.BUTTON1));
      }

   private void click(int x, int y)
      {
      mouse(MouseEvent.MOUSE_PRESSED,x,y);
      mouse(MouseEvent.MOUSE_RELEASED,x,y);
      }

   /**
    * Press at the first x, drag through the rest, release at the last, all on the middle row.
    */
   private void drag(int... xs)
      {
      mouse(MouseEvent.MOUSE_PRESSED,xs[0],H/2);
      for(int i=1;i<xs.length;i++)
         mouse(MouseEvent.MOUSE_DRAGGED,xs[i],H/2);
      mouse(MouseEvent.MOUSE_RELEASED,xs[xs.length-1],H/2);
      }

   private void key(int code, char c)
      {
      // Only KEY_PRESSED is sent, with no typed or released event.
      f_applet.dispatchEvent(new KeyEvent(f_applet,KeyEvent.KEY_PRESSED,System.currentTimeMillis(),0,code,c));
      }

   private void show(int frame)
      {
      // Each Left press steps one frame forward, so at most N presses reach any frame.
      for(int i=0;i<N&&frameShown()!=frame;i++)
         key(KeyEvent.VK_LEFT,KeyEvent.CHAR_UNDEFINED);
      assertEquals(frame,frameShown());
      }

   /**
    * next(4) is 1 and back(1) is 4.
    */
   static int next(int frame) { return frame%N+1; }
   static int back(int frame) { return frame==1?N:frame-1; }

   // The yellow text in a picture, as rows of # and . around it
   static String yellowText(BufferedImage img)
      {
      // Bounds start inverted, so a picture with no yellow yields an empty string.
      int x0=img.getWidth(), y0=img.getHeight(), x1=-1, y1=-1;
      for(int y=0;y<img.getHeight();y++)
         for(int x=0;x<img.getWidth();x++)
            if(img.getRGB(x,y)==Color.yellow.getRGB())
               {
               x0=Math.min(x0,x); x1=Math.max(x1,x);
               y0=Math.min(y0,y); y1=Math.max(y1,y);
               }
      StringBuilder sb=new StringBuilder();
      for(int y=y0;y<=y1;y++,sb.append('\n'))
         for(int x=x0;x<=x1;x++)
            sb.append(img.getRGB(x,y)==Color.yellow.getRGB()?'#':'.');
      return sb.toString();
      }

   // The text as the applet's blurb writes it, in its font
   private String blurb(String text) throws Exception
      {
      // Reads the private font of the current applet, so this must run after start.
      Field field=objplay.class.getDeclaredField("f_font_Blurb");
      field.setAccessible(true);
      BufferedImage img=new BufferedImage(W,H,BufferedImage.TYPE_INT_RGB);
      Graphics g=img.getGraphics();
      g.setFont((Font)field.get(f_applet));
      g.setColor(Color.yellow);
      g.drawString(" "+text,6,H/2);              // past the border, clipped as the applet is
      return yellowText(img);
      }

   @Test public void showsTheStartFrameInsideItsBorder() throws Exception
      {
      for(int bad=0;bad<2;bad++)                  // then a strip that fails once is fetched again
         {
         f_badImages=bad;
         start("start_frame","2");
         ready();
         BufferedImage img=shot();
         // x=6 lies inside the frame and x=2 on the dark grey border.
         assertEquals(frameColor(2).getRGB(),img.getRGB(W/2,H/2));
         assertEquals(frameColor(2).getRGB(),img.getRGB(6,H/2));
         assertEquals(Color.darkGray.getRGB(),img.getRGB(2,H/2));
         }
      }

   @Test public void pauseStopsTheTurningAndRunStartsItAgain() throws Exception
      {
      start();
      ready();
      // Pause stops the turning; the 700 ms wait after still checks the frame stays put.
      click(PAUSE_X,BUTTON_Y);
      int frame=still();
      Thread.sleep(700);
      assertEquals(frame,frameShown());
      click(RUN_X,BUTTON_Y);
      // The leading "" makes this string concatenation, "43", not the sum 7.
      turns(""+N+(N-1));
      }

   @Test public void turnsBackAndForthEitherWay() throws Exception
      {
      for(String cw : new String[]{"yes","no"})
         {
         start("clockwise",cw);
         // Either way the frames must climb to 4 and turn back to 3.
         turns("12343");
         }
      }

   @Test public void errorScreensShowTheirMessageOnRed() throws Exception
      {
      String[][] cases={{"filmstrip_file",null,"filmstrip_file param empty or missing!"},
                        {"filmstrip_file","none.png","Image missing or bad : abort"}};
      PrintStream err=System.err;
      try
         {
         for(String[] c : cases)
            {
            // A fresh buffer per case, with autoflush, so each message is seen as soon as it is
            // printed.
            ByteArrayOutputStream printed=new ByteArrayOutputStream();
            System.setErr(new PrintStream(printed,true));
            start(c[0],c[1]);
            // Rendered after start, because blurb takes the font of the applet just started.
            String text=blurb(c[2]);
            waitFor(c[2]+" printed and painted on red",()->
               {
               BufferedImage img=shot();
               return printed.toString().contains(c[2])&&img.getRGB(W/2,H/2)==Color.red.getRGB()
                  &&yellowText(img).equals(text);
               });
            }
         }
      finally
         {
         // Restored even when a case fails, so later tests print to the real stderr.
         System.setErr(err);
         }
      }

   @Test public void hotspotShowsItsTextAndOpensItsURL() throws Exception
      {
      // Hotspot rows 130..170 fall in frame 2 (strip rows 120..239), at 10..50 within it. The
      // comma in the last field stays part of the text.
      start("hotspot_1","10,"+(H+10)+",60,"+(H+50)+",red,http://example.org/a.html,_blank,Red spot, left",
            "hs_solid_panel","yes");
      ready();
      click(PAUSE_X,BUTTON_Y);
      still();
      show(2);
      mouse(MouseEvent.MOUSE_MOVED,35,30);
      waitFor("the URL in the status",()->f_host.status.equals("http://example.org/a.html"));
      Color c=frameColor(2);
      // Hovering raises the hotspot pixel's red channel to 179 while green and blue keep frame 2's
      // values.
      waitFor("the brightened hotspot",()->shot().getRGB(35,30)==new Color(179,c.getGreen(),c.getBlue()).getRGB());
      assertEquals(blurb("Red spot, left"),yellowText(shot()));
      click(35,30);
      assertEquals("[http://example.org/a.html _blank]",f_host.documents.toString());
      }

   @Test public void draggingTurnsTheObject() throws Exception
      {
      String[][] cases={{},{"clockwise","no"},{"loop","no"}};
      for(String[] c : cases)
         {
         start(c);
         ready();
         click(PAUSE_X,BUTTON_Y);
         int frame=still();
         // Clockwise unless the case sets clockwise, so the loop case also counts as clockwise.
         boolean cw=c.length==0||!c[0].equals("clockwise");
         // Dragging 10 px moves one frame: left goes forward when clockwise, back otherwise.
         drag(100,90);                               // to the left
         assertEquals(cw?next(frame):back(frame),frameShown());
         drag(100,110);                              // to the right
         assertEquals(frame,frameShown());
         if(c.length>0&&c[0].equals("loop"))
            {
            // With loop off, five 10 px steps left stop at the last frame, and five steps right
            // stop at frame 1, whatever the start.
            drag(150,140,130,120,110,100);
            assertEquals(N,frameShown());
            drag(50,60,70,80,90,100);
            assertEquals(1,frameShown());
            }
         else
            {
            // Four 10 px steps are N frames, so with looping the turn ends where it began.
            drag(150,140,130,120,110);               // N frames round
            assertEquals(frame,frameShown());
            }
         }
      }

   @Test public void clicksAndKeysStepOneFrame() throws Exception
      {
      start("hotspot_1","10,10,60,50,magenta,a.html,_top,Spot");
      ready();
      // Clicks on the left half step forward, on the right half step back.
      click(W/4,H/2);                                // the first click stops the turning
      int frame=still();
      click(W/4,H/2);
      assertEquals(next(frame),frameShown());
      click(3*W/4,H/2);
      assertEquals(frame,frameShown());
      key(KeyEvent.VK_LEFT,KeyEvent.CHAR_UNDEFINED);
      assertEquals(next(frame),frameShown());
      key(KeyEvent.VK_RIGHT,KeyEvent.CHAR_UNDEFINED);
      assertEquals(frame,frameShown());
      show(1);
      // At frame 1 the hotspot's colour shows at (11,11) without hovering.
      assertEquals(Color.magenta.getRGB(),shot().getRGB(11,11));
      // Space hides the hotspots, leaving the frame colour, and a second Space shows them again.
      key(KeyEvent.VK_SPACE,' ');
      assertEquals(frameColor(1).getRGB(),shot().getRGB(11,11));
      key(KeyEvent.VK_SPACE,' ');
      assertEquals(Color.magenta.getRGB(),shot().getRGB(11,11));
      }

   @Test public void brandBlurbLinksToTheBrand() throws Exception
      {
      start();
      ready();
      click(PAUSE_X,BUTTON_Y);
      still();
      // The bottom-left corner holds the brand blurb; hovering shows the brand's address in the
      // status.
      mouse(MouseEvent.MOUSE_MOVED,10,H-10);
      assertEquals("www.brandmark.example",f_host.status);
      click(10,H-10);
      assertEquals("[http://www.brandmark.example _top]",f_host.documents.toString());
      }

   @Test public void stopEndsTheTurningAndStartSetsItGoing() throws Exception
      {
      start();
      ready();
      // Calling stop and start directly, as a browser would, must freeze and then resume the
      // turning.
      f_applet.stop();
      int frame=still();
      Thread.sleep(700);
      assertEquals(frame,frameShown());
      f_applet.start();
      waitFor("the turning again",()->frameShown()!=frame);
      }
   }
