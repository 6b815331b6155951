package com.zaldelix.cats;

import android.support.v4.app.FragmentActivity;
import android.widget.RelativeLayout;

import com.zf.ZView;

public class CATSView extends ZView
{
    public CATSView(FragmentActivity activity, RelativeLayout layout)
    {
        super(activity, layout);
        // Replaces the base renderer and gives it the view's jniManager before setRenderer, then
        // registers it as "renderer".
        renderer = new CATSRenderer();  // create the renderer from a new class, and provide it for ZView
        renderer.jniManager = jniManager;
        setRenderer(renderer);          // set into view
        jniManager.put("renderer", renderer);
    }
}
