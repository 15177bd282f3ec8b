/*
 * Draws a four-step progress indicator for the delivery order wizard from an inflated layout of
 * step circles, check icons, number labels and two name lines per step. The constructors inflate
 * the layout into this view, onFinishInflate then looks up the child views into the fields, and
 * setStatesWizard repaints them for a given step. Each repaint first resets every circle to
 * inactive with its number shown. It then marks earlier steps done with a check icon and dark
 * names, and highlights the current step with an active circle and dark bold names.
 */
package com.solvarix.takeaway;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Wizard control in delivery Order
 */

public class WizardControl extends LinearLayout {


    /**
     * Check icons shown on completed steps in place of the step number; like every view field here
     * they stay null until onFinishInflate runs.
     */
    private ImageView imageCheck1;
    private ImageView imageCheck2;
    private ImageView imageCheck3;
    private ImageView imageCheck4;
    /**
     * Number labels inside each circle, hidden while that step shows its check icon.
     */
    private TextView txtCircleStep1;
    private TextView txtCircleStep2;
    private TextView txtCircleStep3;
    private TextView txtCircleStep4;
    /**
     * Circle views whose background switches between the circle_wizard and circle_wizard_inactive
     * drawables.
     */
    private View stepWizard1;
    private View stepWizard2;
    private View stepWizard3;
    private View stepWizard4;
    /**
     * Two text lines naming each step; only their text color and typeface are changed by this
     * class.
     */
    private TextView txtName1Line1;
    private TextView txtName1Line2;
    private TextView txtName2Line1;
    private TextView txtName2Line2;
    private TextView txtName3Line1;
    private TextView txtName3Line2;
    private TextView txtName4Line1;
    private TextView txtName4Line2;

    /**
     * Inflating here adds the wizard layout as children of this view; the fields are filled later,
     * in onFinishInflate.
     */
    public WizardControl(Context context) {
        super(context);
        initializeViews(context);
    }

    public WizardControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeViews(context);
    }

    public WizardControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeViews(context);
    }

    /**
     * Repaints the indicator for actualStep, counted from 1, and needs onFinishInflate to have run
     * because the child view fields are null before it. For example 3 marks steps 1 and 2 as done
     * with check icons, makes step 3 the active circle with bold dark names, and leaves step 4
     * inactive with its number visible.
     */
    public void setStatesWizard(int actualStep){
        setBackgroundColorToSteps(actualStep);
    }
    /**
     * The reset below covers circle backgrounds, check icons and number labels only; name colors
     * and typefaces are changed solely by the per-step helpers called afterwards.
     */
    private void setBackgroundColorToSteps(int actualStep) {
        stepWizard1.setBackgroundResource(R.drawable.circle_wizard_inactive);
        stepWizard2.setBackgroundResource(R.drawable.circle_wizard_inactive);
        stepWizard3.setBackgroundResource(R.drawable.circle_wizard_inactive);
        stepWizard4.setBackgroundResource(R.drawable.circle_wizard_inactive);

        imageCheck1.setVisibility(GONE);
        imageCheck2.setVisibility(GONE);
        imageCheck3.setVisibility(GONE);
        imageCheck4.setVisibility(GONE);

        txtCircleStep1.setVisibility(VISIBLE);
        txtCircleStep2.setVisibility(VISIBLE);
        txtCircleStep3.setVisibility(VISIBLE);
        txtCircleStep4.setVisibility(VISIBLE);

        // Each case ticks off every step before actualStep and highlights actualStep itself; a
        // value outside 1 to 4 matches no case, so all four steps keep the reset state.
        if (actualStep == 1)
        {
            setColorToStep1(true);
        }
        if (actualStep == 2){
            setStateToStep1(true);
            setColorToStep2(true);
        }
        if (actualStep == 3){
            setStateToStep1(true);
            setStateToStep2(true);
            setColorToStep3(true);
        }
        if (actualStep == 4){
            setStateToStep1(true);
            setStateToStep2(true);
            setStateToStep3(true);
            setColorToStep4(true);
        }
    }

    /**
     * With activeState true this marks step 1 done: active circle, check icon instead of the
     * number, and colorText87 names. With false it restores the inactive circle, the number and
     * colorText54True names.
     */
    private void setStateToStep1(boolean activeState){
        stepWizard1.setBackgroundResource(activeState ? R.drawable.circle_wizard : R.drawable.circle_wizard_inactive);
        imageCheck1.setVisibility(activeState ? VISIBLE : GONE);
        txtCircleStep1.setVisibility(activeState ? GONE : VISIBLE);
        txtName1Line1.setTextColor(ContextCompat.getColor(getContext(), activeState ? R.color.colorText87 : R.color.colorText54True));
        txtName1Line2.setTextColor(ContextCompat.getColor(getContext(), activeState ? R.color.colorText87 : R.color.colorText54True));
    }

    /**
     * Same as setStateToStep1, applied to step 2.
     */
    private void setStateToStep2(boolean activeState){
        stepWizard2.setBackgroundResource(activeState ? R.drawable.circle_wizard : R.drawable.circle_wizard_inactive);
        imageCheck2.setVisibility(activeState ? VISIBLE : GONE);
        txtCircleStep2.setVisibility(activeState ? GONE : VISIBLE);
        txtName2Line1.setTextColor(ContextCompat.getColor(getContext(), activeState ? R.color.colorText87 : R.color.colorText54True));
        txtName2Line2.setTextColor(ContextCompat.getColor(getContext(), activeState ? R.color.colorText87 : R.color.colorText54True));
    }

    /**
     * Same as setStateToStep1, applied to step 3.
     */
    private void setStateToStep3(boolean activeState){
        stepWizard3.setBackgroundResource(activeState ? R.drawable.circle_wizard : R.drawable.circle_wizard_inactive);
        imageCheck3.setVisibility(activeState ? VISIBLE : GONE);
        txtCircleStep3.setVisibility(activeState ? GONE : VISIBLE);
        txtName3Line1.setTextColor(ContextCompat.getColor(getContext(), activeState ? R.color.colorText87 : R.color.colorText54True));
        txtName3Line2.setTextColor(ContextCompat.getColor(getContext(), activeState ? R.color.colorText87 : R.color.colorText54True));
    }

    private void setStateToStep4(boolean activeState){
        stepWizard4.setBackgroundResource(activeState ? R.drawable.circle_wizard : R.drawable.circle_wizard_inactive);
        imageCheck4.setVisibility(activeState ? GONE : VISIBLE);
        txtCircleStep4.setVisibility(activeState ? VISIBLE : GONE);
        txtName4Line1.setTextColor(ContextCompat.getColor(getContext(), activeState ? R.color.colorText87 : R.color.colorText54True));
        txtName4Line2.setTextColor(ContextCompat.getColor(getContext(), activeState ? R.color.colorText87 : R.color.colorText54True));
    }
    /**
     * Highlights step 1 as the current one. The circle background and name color follow
     * activeState, while check icon and number visibility are left as the reset set them, so the
     * number stays shown. Both name lines are set bold whatever activeState is.
     */
    private void setColorToStep1(boolean activeState){

        stepWizard1.setBackgroundResource(activeState ? R.drawable.circle_wizard : R.drawable.circle_wizard_inactive);
        txtName1Line1.setTextColor(ContextCompat.getColor(getContext(), activeState ? R.color.colorText87 : R.color.colorText54True));
        txtName1Line2.setTextColor(ContextCompat.getColor(getContext(), activeState ? R.color.colorText87 : R.color.colorText54True));
        txtName1Line1.setTypeface(null, Typeface.BOLD);
        txtName1Line2.setTypeface(null, Typeface.BOLD);
    }
    /**
     * Same as setColorToStep1, applied to step 2.
     */
    private void setColorToStep2(boolean activeState){
        stepWizard2.setBackgroundResource(activeState ? R.drawable.circle_wizard : R.drawable.circle_wizard_inactive);
        txtName2Line1.setTextColor(ContextCompat.getColor(getContext(), activeState ? R.color.colorText87 : R.color.colorText54True));
        txtName2Line2.setTextColor(ContextCompat.getColor(getContext(), activeState ? R.color.colorText87 : R.color.colorText54True));
        txtName2Line1.setTypeface(null, Typeface.BOLD);
        txtName2Line2.setTypeface(null, Typeface.BOLD);
    }
    /**
     * Same as setColorToStep1, applied to step 3.
     */
    private void setColorToStep3(boolean activeState){
        stepWizard3.setBackgroundResource(activeState ? R.drawable.circle_wizard : R.drawable.circle_wizard_inactive);
        txtName3Line1.setTextColor(ContextCompat.getColor(getContext(), activeState ? R.color.colorText87 : R.color.colorText54True));
        txtName3Line2.setTextColor(ContextCompat.getColor(getContext(), activeState ? R.color.colorText87 : R.color.colorText54True));
        txtName3Line1.setTypeface(null, Typeface.BOLD);
        txtName3Line2.setTypeface(null, Typeface.BOLD);
    }
    /**
     * Same as setColorToStep1, applied to step 4.
     */
    private void setColorToStep4(boolean activeState){
        stepWizard4.setBackgroundResource(activeState ? R.drawable.circle_wizard : R.drawable.circle_wizard_inactive);
        txtName4Line1.setTextColor(ContextCompat.getColor(getContext(), activeState ? R.color.colorText87 : R.color.colorText54True));
        txtName4Line2.setTextColor(ContextCompat.getColor(getContext(), activeState ? R.color.colorText87 : R.color.colorText54True));
        txtName4Line1.setTypeface(null, Typeface.BOLD);
        txtName4Line2.setTypeface(null, Typeface.BOLD);
    }



    /**
     * Inflates R.layout.wizard_control with this view as root, so its children become children of
     * this LinearLayout and can be found with findViewById in onFinishInflate.
     */
    private void initializeViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.wizard_control, this);
    }

    /**
     * Binds every child view field by id, and setStatesWizard uses all of them. If the layout
     * lacks one of these ids, that field stays null and the next repaint throws a
     * NullPointerException.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        imageCheck1 = (ImageView) findViewById(R.id.check1);
        imageCheck2 = (ImageView) findViewById(R.id.check2);
        imageCheck3 = (ImageView) findViewById(R.id.check3);
        imageCheck4 = (ImageView) findViewById(R.id.check4);
        txtCircleStep1 = (TextView) findViewById(R.id.txtCircleStep1);
        txtCircleStep2 = (TextView) findViewById(R.id.txtCircleStep2);
        txtCircleStep3 = (TextView) findViewById(R.id.txtCircleStep3);
        txtCircleStep4 = (TextView) findViewById(R.id.txtCircleStep4);
        stepWizard1 = findViewById(R.id.stepCircle1);
        stepWizard2 = findViewById(R.id.stepCircle2);
        stepWizard3 = findViewById(R.id.stepCircle3);
        stepWizard4 = findViewById(R.id.stepCircle4);
        txtName1Line1 = (TextView) findViewById(R.id.txtName1Line1);
        txtName1Line2 = (TextView) findViewById(R.id.txtName1Line2);
        txtName2Line1 = (TextView) findViewById(R.id.txtName2Line1);
        txtName2Line2 = (TextView) findViewById(R.id.txtName2Line2);
        txtName3Line1 = (TextView) findViewById(R.id.txtName3Line1);
        txtName3Line2 = (TextView) findViewById(R.id.txtName3Line2);
        txtName4Line1 = (TextView) findViewById(R.id.txtName4Line1);
        txtName4Line2 = (TextView) findViewById(R.id.txtName4Line2);
    }
}
