// Stand-in for Baidu Frontia's FrontiaApplication. Not the real SDK: a plain Application that does
// nothing more.
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
