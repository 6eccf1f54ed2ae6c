/*
 * Password entry page whose Next button is enabled only while the input is exactly eight
 * characters long; otherwise the text turns the warning colour. initViews inflates and binds the
 * layout and tags the view "password", the tag CommissioningActivity looks up and casts on. The
 * activity reads the input through getPassword and empties it through clearPassword.
 */
package com.ge.cafe.commissioning.hood;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.ge.cafe.R;

public class CommissioningPasswordView extends CommissioningPageView{

    @BindView(R.id.commissioning_image_view)
    ImageView mainImageView;

    @BindView(R.id.description)
    TextView descriptionView;

    @BindView(R.id.next_button)
    Button nextButton;

    @BindView(R.id.password_view)
    EditText passwordInput;

    /**
     * Both colours are resolved once, when the view is bound.
     */
    @BindColor(R.color.colorPrimaryText)
    int normalColor;

    @BindColor(R.color.colorWarning)
    int warningColor;

    public CommissioningPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @OnTextChanged(R.id.password_view)
    void checkPassword(Editable s) {
        if (s != null && s.length() == 8) {
            passwordInput.setTextColor(normalColor);
            setNextButtonEnable(true);
        } else {
            passwordInput.setTextColor(warningColor);
            setNextButtonEnable(false);
        }
    }

    @Override
    void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_commissioning_password, this);
        ButterKnife.bind(this);
        // CommissioningActivity finds this page by this tag and casts the clicked view to this
        // class.
        setTag("password");
    }

    @Override
    public void setImageResourceId(int resourceId) {
        com.bumptech.glide.Glide.with(getContext()).load(resourceId).into(mainImageView);
    }

    @Override
    public void setDescription(int resourceId) {

        descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
        descriptionView.setText(resourceId);
    }

    @Override
    public void setDescription(String text) {
        descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
        descriptionView.setText(text);
    }

    @Override
    public void setDescription(Spanned text) {
        descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
        descriptionView.setText(text);
    }

    @Override
    public void setNextButtonText(int resourceId) {
        nextButton.setText(resourceId);
    }

    @Override
    public void setNextButtonText(String text) {
        nextButton.setText(text);
    }

    @Override
    public void setNextButtonEnable(boolean isEnable) {
        nextButton.setEnabled(isEnable);
        nextButton.invalidate();
    }

    @Override
    public void setVisibleShowMeHow(boolean isVisible) { }

    public String getPassword() {
        return passwordInput.getText().toString();
    }

    public void clearPassword() {
        // Setting empty text fires checkPassword, so Next is disabled and the colour turns to
        // warning.
        passwordInput.setText("");
    }

    @OnClick(R.id.next_button)
    public void next() {
        if(nextListener != null) {
            // Passes this page so the activity can read its "password" tag and cast it to reach
            // getPassword.
            nextListener.onClickNextButton(CommissioningPasswordView.this);
        }
    }
}
