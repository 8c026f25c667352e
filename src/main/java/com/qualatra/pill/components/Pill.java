/*
 * A compound view for one pill: a checkbox, a text label and an arrow, inflated from
 * R.layout.pill. Clicks, tags and the demo and focus drawables all go to the inner checkbox. The
 * label can carry a coloured dot after its first line when the bound PillData has a non-empty
 * note. setPillData must be called before setText or addNoteDot, because both read that note.
 * setPillData also registers a listener so that a later note change redraws the dot.
 */
package com.qualatra.pill.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualatra.pill.R;
import com.qualatra.pill.utils.database.PillData;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

public class Pill extends RelativeLayout {
    private CheckBox pill;
    private TextView label;
    private ImageView arrow;
    private PillData pillData;

    public Pill(Context context) {
        super(context);
        init();
    }

    public Pill(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        setAttrs(attrs);
    }

    public Pill(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
        setAttrs(attrs);
    }

    /**
     * Called by every constructor before anything else, so the child views exist when setAttrs or
     * the setters run.
     */
    private void init() {
        inflate(getContext(), R.layout.pill, this);
        pill = (CheckBox) findViewById(R.id.pillCheckBox);
        label = (TextView) findViewById(R.id.pillLabel);
        arrow = (ImageView) findViewById(R.id.arrow);
    }

    public void setClickListener(OnClickListener listener) {
        if (pill != null) {
            pill.setOnClickListener(listener);
        }
    }

    public void setLongClickListener(OnLongClickListener listener) {
        if (pill != null) {
            pill.setOnLongClickListener(listener);
        }
    }

    public String getIndex() {
        Log.i("getIndex", "adasd");
        return "bla";
    }

    /**
     * showArrow defaults to true, so the arrow is hidden only when the attribute is set to false;
     * the TypedArray is recycled once read.
     */
    public void setAttrs(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.Pill);
        boolean showArrow = a.getBoolean(R.styleable.Pill_showArrow, true);
        if (!showArrow) {
            if (arrow != null) {
                arrow.setVisibility(GONE);
            }
        }
        a.recycle();
    }

    /**
     * Only the alpha changes, so a hidden label still takes its space in the layout. The fade
     * lasts 200 ms, or 0 ms when no animation is asked for.
     */
    public void setLabelVisibility(boolean visibility, boolean performAnimation) {
        float visible = 0.0f;
        if (visibility) {
            visible = 1.0f;
        }

        if (label != null) {
            if (performAnimation) {
                label.animate().alpha(visible).setDuration(200);
            } else {
                label.animate().alpha(visible).setDuration(0);
            }
        }
    }

    /**
     * The tag goes to the checkbox because click listeners are attached there, so the View handed
     * to them carries it.
     */
    @Override
    public void setTag(Object tag) {
        pill.setTag(tag);
    }

    /**
     * Selects the normal checkbox drawable, either the demo or the regular one; setPillPointer
     * calls this to clear focus.
     */
    public void isDemoPill(boolean isdemo) {
        if (isdemo) {
            pill.setButtonDrawable(R.drawable.theme2_checkbox_demo_selector);
        } else {
            pill.setButtonDrawable(R.drawable.theme2_checkbox_selector);
        }
    }

    /**
     * Selects the focused drawable used for today's pill, in its demo or regular variant.
     */
    public void isDemoPillChecked(boolean isDemo) {
        if (isDemo) {
            pill.setButtonDrawable(R.drawable.theme2_demo_pill_fucos);
        } else {
            pill.setButtonDrawable(R.drawable.theme2_pill_fucos);
        }
    }

    public void setChecked(boolean checked) {
        pill.setChecked(checked);
    }

    public void setText(String strLabel) {
        SpannableString text = new SpannableString(strLabel);
        if (!pillData.getNote().equals("")) {
            // The dot spans from the start of the second line to the end. For "3\nMon" the first
            // line has length 1, so the span covers indexes 2 to 5.
            int startPos = strLabel.split("\n")[0].length() + 1;
            int endPos = strLabel.length();

            DotSpan coloredDot = new DotSpan(4f, getContext().getResources().getColor(R.color.pink0));
            text.setSpan(coloredDot, startPos, endPos, 0);
        }
        label.setText(text);
    }

    public void addNoteDot() {
        String strLabel = label.getText().toString();

        // Built from the label's CharSequence rather than the plain string, so spans already
        // present are kept.
        SpannableString text = new SpannableString(label.getText());
        if (!pillData.getNote().equals("")) {
            int startPos = strLabel.split("\n")[0].length() + 1;
            int endPos = strLabel.length();

            DotSpan coloredDot = new DotSpan(4f, getContext().getResources().getColor(R.color.pink0));
            text.setSpan(coloredDot, startPos, endPos, 0);
        } else {
            // With no note, every dot span is removed so a deleted note leaves no dot behind.
            DotSpan[] dotSpans = text.getSpans(0, strLabel.length(), DotSpan.class);
            for (int i = 0; i < dotSpans.length; i++) {
                text.removeSpan(dotSpans[i]);
            }
        }
        label.setText(text);
    }

    public View getPillView() {
        return pill;
    }

    public void setPillData(PillData pillData) {
        this.pillData = pillData;
        // The callback redraws the dot on this view whenever a note is added through this
        // PillData.
        this.pillData.setOnAddNoteListener(new PillData.OnAddNoteListener() {
            @Override
            public void onAddNoteListener() {
                addNoteDot();
            }
        });
    }

}
