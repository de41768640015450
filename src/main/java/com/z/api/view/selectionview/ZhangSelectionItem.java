/*
 * SelectionItem whose count text appends the R.string.zhang string after the number.
 */
package com.z.api.view.selectionview;

import com.app.api.resources.ResStrings;
import com.dw.jm.caijing.R;

public class ZhangSelectionItem extends SelectionView.SelectionItem {

    @Override
    public String getCountText() {
        return super.getCountText() + ResStrings.getString(R.string.zhang);
    }
}
