import javax.microedition.lcdui.Graphics;

public abstract class Transforms
{
  /**
   * Checks whether or not the given <CODE>transform</CODE> holds exactly one
   * horizontal and one vertical anchor
   *
   * @param transform the anchor to check
   * @exception IllegalArgumentException if the given <CODE>transform</CODE> does
   * not hold a valid anchor combination
   */
  public static void checkTransform(int transform)
  {
    // Exactly one horizontal flag must be set; a combination such as LEFT|RIGHT yields a value
    // matching no case and is rejected.
    switch (transform &  (Graphics.RIGHT | Graphics.LEFT | Graphics.HCENTER))
    {
      case Graphics.HCENTER:
      case Graphics.LEFT:
      case Graphics.RIGHT:
        // Same rule for the vertical flags, checked only after the horizontal part passes.
        switch (transform &  (Graphics.TOP | Graphics.BOTTOM | Graphics.VCENTER))
        {
          case Graphics.VCENTER:
          case Graphics.TOP:
          case Graphics.BOTTOM:
            return;
          default:
           throw new IllegalArgumentException();
        }
      default:
        throw new IllegalArgumentException();
    }

  }

  // Horizontal offset for the given anchor
  public static int mirrorX(int x, int transform)
  {
    // Offset to add to an anchor point to get the top-left corner of a box of width x. For
    // example, width 40 gives -40 for RIGHT, -20 for HCENTER and 0 for LEFT.
    int mx = 0;
    if ((transform &  Graphics.RIGHT) != 0)
    {
      mx = -x;
    }
    else if ((transform &  Graphics.HCENTER) != 0)
    {
      // The shift halves toward negative infinity, so an odd width of 41 gives -20.
      mx = -(x >> 1);
    }
    return mx;
  }

  // Vertical offset for the given anchor
  public static int mirrorY(int y, int transform)
  {
    // Vertical counterpart of mirrorX: height 30 gives -30 for BOTTOM, -15 for VCENTER and 0
    // otherwise.
    int my = 0;
    if ((transform &  Graphics.BOTTOM) != 0)
    {
      my = -y;
    }
    else if ((transform &  Graphics.VCENTER) != 0)
    {
      my = -(y >> 1);
    }
    return my;
  }
}
