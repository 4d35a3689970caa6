/*
 * Adjusts a camera size in place: height 600 becomes 896x608, height 720 becomes 736 with the same
 * width.
 */
package com.example.a7invensun.aseeglasses.utils;

public class FrontCameraWHUtil {
  /**
   * 摄像头分辨率适配，与期望不符合就调整
   *
   * @param size
   *          需要根据摄像参数调整的size
   */
  public static void getTransSize(Size size) {
    if (size.getHeight() == 600) {
      size.setWidth(896);
      size.setHeight(608);
    } else if (size.getHeight() == 720) {
      size.setHeight(736);
    }
  }
}
