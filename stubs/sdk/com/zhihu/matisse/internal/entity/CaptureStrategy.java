// Stand-in for Matisse's CaptureStrategy (not served): where a camera shot would go (public storage
// or not, FileProvider authority). The system picker that the stand-in opens takes no shot.
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {
    public CaptureStrategy(boolean isPublic, String authority) {
    }
}
