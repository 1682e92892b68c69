/*
 * A WebChromeClient subclass that overrides nothing, so every callback keeps the platform's
 * default behaviour.
 */
package com.JalroNex.Common;

import android.webkit.WebChromeClient;

public class OGWebChromeClient extends WebChromeClient {
}
