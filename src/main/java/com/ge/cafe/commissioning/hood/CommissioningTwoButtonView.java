/*
 * Commissioning page with a second next button above the main one, each carrying its own
 * navigation tag. A click on either button reports that button's tag and then the page itself to
 * the page listener.
 */
package com.ge.cafe.commissioning.hood;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

import com.ge.cafe.R;

class CommissioningTwoButtonView extends CommissioningCommonView
{
    @BindView(R.id.sub_next_button)
    Button subNextButtonOnTop;
    private String subNextTag;
    private String nextTag;

    public void setSubNextTag(String subNextTag) {
        this.subNextTag = subNextTag;
    }

    public void setNextTag(String nextTag) {
        this.nextTag = nextTag;
    }

    public CommissioningTwoButtonView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // subNextButtonOnTop must already be bound when the base constructor returns, otherwise
        // this throws.
        subNextButtonOnTop.setVisibility(VISIBLE);
    }

    public void setSubNextButtonText(String text)
    {
        subNextButtonOnTop.setText(text);
    }

    @OnClick({R.id.sub_next_button, R.id.next_button})
    public void next(View view)
    {
        if(nextListener != null)
        {
            // Tags are whatever the setters stored, possibly null; both paths then call
            // onClickNextButton with the page, not the button.
            switch (view.getId()){
                case R.id.next_button:
                    nextListener.onNextWithTag(nextTag);
                    break;
                case R.id.sub_next_button:
                    nextListener.onNextWithTag(subNextTag);
                    break;
            }
            nextListener.onClickNextButton(this);
        }
    }
}
