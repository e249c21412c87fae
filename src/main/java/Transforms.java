import javax.microedition.lcdui.Graphics;

public abstract class Transforms
{
  /**
   * Checks whether or not the given <CODE>anchor</CODE> holds exactly one
   * horizontal and one vertical anchor
   *
   * @param anchor the anchor to check
   * @exception IllegalArgumentException if the given <CODE>anchor</CODE> does
   * not hold a valid anchor combination
   */
  public static void checkAnchor(int anchor)
  {
    // Exactly one horizontal flag must be set; a combination such as LEFT|RIGHT yields a value
    // matching no case and is rejected.
    switch (anchor &  (Graphics.RIGHT | Graphics.LEFT | Graphics.HCENTER))
    {
      case Graphics.HCENTER:
      case Graphics.LEFT:
      case Graphics.RIGHT:
        // Same rule for the vertical flags, checked only after the horizontal part passes.
        switch (anchor &  (Graphics.TOP | Graphics.BOTTOM | Graphics.VCENTER))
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
  public static int anchorOffsetX(int width, int anchor)
  {
    // Offset to add to an anchor point to get the top-left corner of a box of that width. For
    // example, width 40 gives -40 for RIGHT, -20 for HCENTER and 0 for LEFT.
    int mx = 0;
    if ((anchor &  Graphics.RIGHT) != 0)
    {
      mx = -width;
    }
    else if ((anchor &  Graphics.HCENTER) != 0)
    {
      // The shift halves toward negative infinity, so an odd width of 41 gives -20.
      mx = -(width >> 1);
    }
    return mx;
  }

  // Vertical offset for the given anchor
  public static int anchorOffsetY(int height, int anchor)
  {
    // Vertical counterpart of anchorOffsetX: height 30 gives -30 for BOTTOM, -15 for VCENTER and 0
    // otherwise.
    int my = 0;
    if ((anchor &  Graphics.BOTTOM) != 0)
    {
      my = -height;
    }
    else if ((anchor &  Graphics.VCENTER) != 0)
    {
      my = -(height >> 1);
    }
    return my;
  }
}
