/*
 * Stand-in for the Cocos2d-x engine's activity: the engine itself is not rebuilt. It only shows
 * the one Cocos2dxGLSurfaceView and hands GL-thread work to it.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {

    private static Cocos2dxGLSurfaceView sGLSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sGLSurfaceView = new Cocos2dxGLSurfaceView(this);
        setContentView(sGLSurfaceView);
    }

    public static Cocos2dxGLSurfaceView getGLSurfaceView() {
        return sGLSurfaceView;
    }

    public void runOnGLThread(Runnable runnable) {
        sGLSurfaceView.queueEvent(runnable);
    }
}
