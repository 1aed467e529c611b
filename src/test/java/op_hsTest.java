/*
 * Unit tests for op_hs.setData, which parses a comma-separated hotspot line into a rectangle,
 * colour, URL, target frame and mouse-over text. They check that fractional and pixel coordinates
 * both map into a fixed strip size, and that badly formed lines are refused.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.net.URL;
import org.junit.Test;

public class op_hsTest
   {
   /**
    * Fractions scale by this size: 0.1,0.0,0.5,0.1 gives x 20, y 0, right 100, bottom 80.
    */
   static final Dimension STRIP=new Dimension(200,800);

   @Test public void setDataReadsAHotspotLine() throws Exception
      {
      op_hs hs=new op_hs();
      assertTrue(hs.setData("0.1,0.0,0.5,0.1,red,http://example.org/a.html,_blank,Red spot, left side",STRIP));
      assertEquals("Red spot, left side",hs.getMOverStr());
      assertEquals("_blank",hs.getTargetFrame());
      // Rectangle holds x, y, width and height: width 100-20=80, height 80-0=80.
      assertEquals(new Rectangle(20,0,80,80),hs.getRect());
      assertEquals(Color.red,hs.getColor());
      // An absolute URL is returned whatever base is passed.
      assertEquals(new URL("http://example.org/a.html"),hs.getTargetURL(new URL("http://127.0.0.1/x/")));

      assertTrue(hs.setData("20,100,60,150,ff8800,a.html,_top",STRIP));
      // Pixel corners (20,100) to (60,150) give width 40 and height 50.
      assertEquals(new Rectangle(20,100,40,50),hs.getRect());
      assertEquals(new Color(0xff8800),hs.getColor());
      assertEquals("",hs.getMOverStr());
      // A relative URL resolves against the base given.
      assertEquals(new URL("http://127.0.0.1/x/a.html"),hs.getTargetURL(new URL("http://127.0.0.1/x/")));
      assertTrue(hs.setData("20,100,60,150,ff8800,a.html",STRIP));
      // With no target field, the target defaults to _top.
      assertEquals("_top",hs.getTargetFrame());
      }

   @Test public void setDataRefusesMixedOrShortLines()
      {
      // Refused: fractional and pixel corners mixed, five fields only, and an x of 250 beyond the
      // 200-wide strip.
      assertFalse(new op_hs().setData("0.1,10,50,60,red,a.html,_top,Text",STRIP));
      assertFalse(new op_hs().setData("10,10,50,60,red",STRIP));
      assertFalse(new op_hs().setData("10,10,250,60,red,a.html,_top,Text",STRIP));
      }
   }
