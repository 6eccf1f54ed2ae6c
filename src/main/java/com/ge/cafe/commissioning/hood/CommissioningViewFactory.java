/*
 * Returns a new CommissioningPageFactory for the given context on each call.
 */
package com.ge.cafe.commissioning.hood;

import android.content.Context;

public class CommissioningViewFactory {

    public static CommissioningPageFactory create(Context context) {
        return new CommissioningPageFactory(context);
    }

}
