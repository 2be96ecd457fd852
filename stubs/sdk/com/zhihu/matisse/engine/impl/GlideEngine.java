// Stand-in for Matisse's GlideEngine (not served): the thumbnail loader of the original picker. The
// system picker that the stand-in opens draws its own thumbnails, so nothing loads through it.
package com.zhihu.matisse.engine.impl;

public class GlideEngine {
}
