package com.fenribex.view.sections;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.fenribex.R;

/**
 * The app's section manager: shows the sections in MainActivity's R.id.container.
 */
public class TopAppSectionManager extends com.fenribex.common.view.sections.TopAppSectionManager {

    public TopAppSectionManager(Context context, FragmentManager fragmentManager) {
        super(context, fragmentManager);
    }

    @Override
    protected int getContainerId() {
        return R.id.container;
    }

}
