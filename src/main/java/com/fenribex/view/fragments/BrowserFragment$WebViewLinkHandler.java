package com.fenribex.view.fragments;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.fenribex.R;

import java.lang.ref.WeakReference;

/**
 * Receives the link data requested by the context menu. The weak reference keeps pending messages
 * from holding a destroyed fragment.
 */
class BrowserFragment$WebViewLinkHandler extends Handler {
    private WeakReference<BrowserFragment> fragmentRef;

    BrowserFragment$WebViewLinkHandler(BrowserFragment fragment) {
        this.fragmentRef = new WeakReference(fragment);
    }

    @Override
    public void handleMessage(Message msg) {
        BrowserFragment activity = (BrowserFragment) this.fragmentRef.get();
        if (activity == null) {
            return;
        }
        if (msg.what == 100) {
            // Ignored if the fragment is no longer visible when the answer arrives.
            if (activity.isVisible()) {
                String url = (String) msg.getData().get("url");
                String title = (String) msg.getData().get("title");
                String src = (String) msg.getData().get("src");
                // Image links may carry only "src", so it is used when "url" is empty.
                if (TextUtils.isEmpty(url)) {
                    url = src;
                }
                if (!TextUtils.isEmpty(url)) {
                    // arg1 is the context-menu item id set in onContextItemSelected.
                    switch (msg.arg1) {
                        case R.id.cm_copy_link:
                            activity.copyToCB(activity.getContext(), title, url, true);
                            return;
                        case R.id.cm_open_link:
                            activity.openLink(url, false);
                            return;
                        case R.id.cm_open_link_in_new_tab:
                            activity.openLink(url, true);
                            return;
                        case R.id.cm_save_link:
                            activity.saveLink(url);
                            return;
                        default:
                            return;
                    }
                }
            }
        }
    }
}
