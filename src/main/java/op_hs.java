import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.RGBImageFilter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.StringTokenizer;

// —————————————————————————————————————————————————————————————————————————————
//  File: op_hs.java
//
//      Description:  Defines a hotspot.
// —————————————————————————————————————————————————————————————————————————————

class op_hs extends RGBImageFilter {
    //  Darker or brighter?
private static final boolean k_boolBrighter = true;
    //  Maximum brightening percentage, scaled per channel by the hotspot color.
private static final int     k_intPercent   = 70;
    //  The image (bitmap). Set via setHSImg.
private Image     f_imgHS        = null;
    //  Defines a rectangle around hotspot.
private Rectangle f_rectBounds;
    //  Optional mouse-over string for hotspot
private String f_strMsOver;
    //  The optional URL that we want to open.
private String f_strTargetURL;
    //  The TargetFrame for the URL.
private String f_strTargetFrame;
    //  Do we have data values set?
private boolean   f_boolDataOK   = false;
    //  The color associated with the hotspot.
private Color    f_colorHS     = Color.green;
/**
 * Channels of f_colorHS, copied in setData. They are zero until then, which makes filterRGB leave
 * pixels unchanged.
 */
private int f_intRGB_R = 0;
private int f_intRGB_G = 0;
private int f_intRGB_B = 0;

    //  These methods give access to the hotspot image.
    // —————————————————————————————————————————————————————————————————————————————
public void setHSImg(Image i_img) {
    f_imgHS = i_img;
}

    // —————————————————————————————————————————————————————————————————————————————
public Image getHSImg() {
    // Every getter returns null until a setData call succeeds. The flag is never cleared
    // afterwards.
    if(f_boolDataOK == false) return null;
    return f_imgHS;
}

    // —————————————————————————————————————————————————————————————————————————————
    public int filterRGB(
            int               x,
            int               y,
            int               i_rgbRGB    )
    {
		// Get the red/green/blue off the i_rgbRGB value
		int red		= (i_rgbRGB >> 16) & 0xFF;
		int green	= (i_rgbRGB >> 8) & 0xFF;
		int blue	= i_rgbRGB & 0xFF;
	
		// Per-channel brightening percentage, weighted by the hotspot color
		int pixRed	= k_intPercent * f_intRGB_R / 255;
		int pixGreen = k_intPercent * f_intRGB_G / 255;
		int pixBlue	= k_intPercent * f_intRGB_B / 255;
	
		// Moves each channel that percentage of the way toward 255. Red 100 with 70 gives 255 -
		// 155*30/100 = 209.
		red= 255 - (255 - red) * (100 - pixRed) / 100;
		green= 255 - (255 - green) * (100 - pixGreen) / 100;
		blue= 255 - (255 - blue) * (100 - pixBlue) / 100;
	
		if(red < 0)	red = 0;
		if(red > 255) red = 255;
		if(green < 0) green = 0;
		if(green > 255) green = 255;
		if(blue < 0) blue = 0;	
		if(blue > 255) blue = 255;	
	
		//
		// The bit-manipulation will do the job of concatenating the ARGB together.
		//
        return (i_rgbRGB & 0xFF000000) | (red << 16) | (green << 8) | blue;
    }


    //  Constructor
    // —————————————————————————————————————————————————————————————————————————————
public op_hs()
{
    super();
    // filterRGB ignores x and y, so the filter may run once per palette entry of an indexed image
    // instead of per pixel.
    canFilterIndexColorModel = true;
}
	
    //  Accessor method to get associated color.
    // —————————————————————————————————————————————————————————————————————————————
public Color getColor() {
    if(f_boolDataOK == false) return null;
    return f_colorHS;
}

    //  Accessor method to get TargetFrame.
    // —————————————————————————————————————————————————————————————————————————————
public String getTargetFrame() {
    if(f_boolDataOK == false) return null;    
    return f_strTargetFrame;
}

    //  Returns true on success.
    // —————————————————————————————————————————————————————————————————————————————
public boolean setData( String i_strData) {
    // Without a size the limit is Integer.MAX_VALUE, so absolute edges are effectively unbounded
    // and fractions scale against that huge size.
    return setData(i_strData,
        new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
}
	
    // —————————————————————————————————————————————————————————————————————————————
public boolean setData( String i_strData, Dimension i_dimMaxSize) {
    // Expected layout is left, top, right, bottom, color, URL, then an optional frame and
    // mouse-over text. Commas or spaces separate the fields up to the URL.
    int       intLeft, intTop, intRight, intBottom, intWidth, intHeight;
    float   floatLeft, floatTop, floatRight, floatBottom;
    String  strColor;

    try {
        if( i_strData == null) return false;
        //  Break up the data in line.
        StringTokenizer st  = new StringTokenizer( i_strData, ", ");
        //  First token.
        if( st.hasMoreTokens() == false) return false;

        //  First, assume that they are percentages because we
        //  can do a quick visual determination of the type 
        //  of number.
        floatLeft    = Float.valueOf(st.nextToken().trim()).floatValue();
        // Fewer than four numbers, or a non-number, throws, and the catch below turns that into
        // false.
        floatTop     = Float.valueOf(st.nextToken().trim()).floatValue();
        floatRight   = Float.valueOf(st.nextToken().trim()).floatValue();
        floatBottom  = Float.valueOf(st.nextToken().trim()).floatValue();
       
        //  See if they are values.
        //  Check each. None of them can exceed 1.
        if( floatLeft   >= 0 && floatLeft   <= 1.0f &&
            floatTop    >= 0 && floatTop    <= 1.0f &&
            floatRight  >= 0 && floatRight  <= 1.0f &&
            floatBottom >= 0 && floatBottom <= 1.0f) {
            // These are percentages.
            intLeft   = (int) (floatLeft   * i_dimMaxSize.width);
            // Only reached when all four lie in 0..1, so "0,0,1,1" means the whole area, not a
            // one-pixel box. With a 200x100 size, 0,0,0.5,0.5 gives 0,0,100,50.
            intTop    = (int) (floatTop    * i_dimMaxSize.height);
            intRight  = (int) (floatRight  * i_dimMaxSize.width);
            intBottom = (int) (floatBottom * i_dimMaxSize.height);
        } else {
            //  Are these values?
            if((floatLeft   != 0 && !(floatLeft   >= 1.0f)) ||
               (floatTop    != 0 && !(floatTop    >= 1.0f)) ||
               (floatRight  != 0 && !(floatRight  >= 1.0f)) ||
               (floatBottom != 0 && !(floatBottom >= 1.0f)))
            {
                //  This number has 0<x<1 which indicates % but when the 
                //  others are greater than 1, this conflicts. 
                //  Return failure.
                return false;                
            } else {
                //  These are good absolute values
                intLeft   = (int) floatLeft;
                // Negative or NaN values, and any in (0,1), were rejected above. Fractions
                // truncate here, so 10.7 becomes 10.
                intTop    = (int) floatTop;
                intRight  = (int) floatRight;
                intBottom = (int) floatBottom;
            }
        }
        //  The last two values are the right and bottom edges.
        intWidth  = intRight  - intLeft;
        // Right and bottom are edges, so 10,20,50,60 gives a 40x40 box at 10,20. Empty or inverted
        // boxes, and boxes past the size, fail the check below.
        intHeight = intBottom - intTop;
        //  Basic sanity check.
        if((intWidth <= 0) ||
           (intHeight<= 0) ||
           (intLeft + intWidth > i_dimMaxSize.width) ||
           (intTop  + intHeight> i_dimMaxSize.height)) return false;

        //  Create the bounds.
        f_rectBounds = new Rectangle( intLeft, intTop, intWidth, intHeight);
            
        //  2nd token (Color).
        strColor = st.nextToken().trim();
        //  Get the color.
        if(!strColor.equals("")) {
            // A missing color token throws and yields false. An unrecognized name becomes black.
            this.f_colorHS = str2Color(strColor);
        }
		this.f_intRGB_R = this.f_colorHS.getRed();
		this.f_intRGB_G = this.f_colorHS.getGreen();
		this.f_intRGB_B = this.f_colorHS.getBlue();        
        //  3rd+ token must be URL(what page to open).
        if( st.hasMoreTokens() == false) return false;
        //  This is the URL/HTML page.
        f_strTargetURL = st.nextToken().trim();
        //  Read the optional TargetFrame and cmd.
        f_strTargetFrame = st.hasMoreTokens() ? st.nextToken(",").trim() : "_top";
        //  Get the optional mouse over string.
        if( st.hasMoreTokens()) {
            //  Read the member line up to the end
            f_strMsOver = st.nextToken("").substring(1).trim();
        } else {
            // Without more fields the text is empty, not null. nextToken(",") above switches to
            // comma-only delimiters, so the frame may hold spaces. nextToken("") returns the rest
            // of the line from the comma after the frame, which substring(1) drops, so the text
            // may hold commas.
            f_strMsOver = new String("");
        }
        //  We're good
        f_boolDataOK = true;

    } // try
    catch(Exception e) {
        // Fields assigned before the failure keep their new values.
        return false;
    }

    return true;
} // setData

    // —————————————————————————————————————————————————————————————————————————————
private Color str2Color(String i_str) {
    if(i_str == null || i_str.length() == 0) return Color.black;
    
    Hashtable dict = new Hashtable();
    dict.put("black",   Color.black);
    dict.put("white",   Color.white);
    dict.put("red",     Color.red);
    dict.put("green",   Color.green);
    dict.put("blue",    Color.blue);
    dict.put("cyan",    Color.cyan);
    dict.put("yellow",  Color.yellow);
    dict.put("magenta", Color.magenta);
    dict.put("lightgray",Color.lightGray);
    dict.put("lightgrey",Color.lightGray);
    dict.put("gray",    Color.gray);
    dict.put("grey",    Color.gray);
    dict.put("darkgray",Color.darkGray);
    dict.put("darkgrey",Color.darkGray);
    dict.put("orange",  Color.orange);
    dict.put("pink",    Color.pink);

    // Names match regardless of case because all keys are lower case.
    i_str = i_str.toLowerCase();
    if( dict.containsKey(i_str))
        return (Color) dict.get(i_str);
    else {
        // Assume we have a hex string RRGGBB
        try {
            // Anything else is read as hex, e.g. "ff8000" gives red 255, green 128, blue 0. A
            // leading "#" fails to parse and falls to black.
            int intHex = Integer.parseInt(i_str, 16);
            return new Color(intHex);
        } catch(NumberFormatException e) {
        }
    }
    return Color.black;
} // str2Color

    // —————————————————————————————————————————————————————————————————————————————
public String getMOverStr() {
    if(f_boolDataOK == false) return null;
    return f_strMsOver;
}

    // —————————————————————————————————————————————————————————————————————————————
public URL getTargetURL( URL i_u) {
    if(f_boolDataOK == false) return null;
    URL targetURL = null;
    int index = 0;

    //  Determine if the target is an absolute url
    //  and get the associated url.
    index = f_strTargetURL.indexOf("://");
    try {
        // A "://" after the first character marks an absolute URL. Anything else is resolved
        // against i_u.
        if ( index > 0 ) {
          targetURL = new URL( f_strTargetURL );
        } else {
          targetURL = new URL( i_u, f_strTargetURL );
        }
    }
    catch( MalformedURLException e ) {
      // A malformed URL gives null, as does missing data.
      return null;
    }

    return targetURL;
}
	
    // —————————————————————————————————————————————————————————————————————————————
protected void finalize() {
    if(f_imgHS != null) f_imgHS.flush();
    f_imgHS = null;
}

    // —————————————————————————————————————————————————————————————————————————————
public Rectangle getRect() {
    if(f_boolDataOK == false) return null;
    return f_rectBounds;
}

} // class op_hs
