/*
 * Adds nothing to ZRenderer; CATSView creates it as its renderer.
 */
package com.zaldelix.cats;

import com.zf.ZRenderer;

public class CATSRenderer extends ZRenderer
{

}
