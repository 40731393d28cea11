/*
 * Stand-in for the Cocos2d-x engine's GL surface view: there is no renderer and no GL thread, so
 * a queued event runs at once on the calling thread.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.view.View;

public class Cocos2dxGLSurfaceView extends View {

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    public void queueEvent(Runnable event) {
        event.run();
    }
}
