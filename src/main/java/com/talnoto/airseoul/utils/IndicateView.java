/*
 * A LinearLayout that inflates the indicate_view layout and lays a text message over a whole
 * activity by adding itself to the window's decor view. show attaches the view and remembers the
 * activity, and hide removes it and forgets the activity. setText updates the inflated text view
 * at any time, shown or not.
 */
package com.talnoto.airseoul.utils;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.talnoto.airseoul.R;

public class IndicateView extends LinearLayout {
    private Activity activity;
    private TextView textView;

    public IndicateView(Context context) {
        super(context);

        init(context);
    }

    public IndicateView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public IndicateView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is inflated without a parent and then added with MATCH_PARENT in both
        // directions, so it fills this layout.
        View view = inflater.inflate(R.layout.indicate_view, null);
        this.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        textView = view.findViewById(R.id.indicate_text);
    }

    public void setText(int resId) {
        textView.setText(resId);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    /**
     * Call hide before showing again, because a view that already has a parent cannot be added a
     * second time. The activity stored here is the one hide later removes the view from.
     */
    public void show(Activity activity) {
        this.activity = activity;
        ViewGroup viewGroup = (ViewGroup) activity.getWindow().getDecorView();
        viewGroup.addView(this);
    }

    public void hide() {
        // Returns at once when the view is not shown, so repeated hide calls do nothing.
        if (this.activity == null)
            return;

        ViewGroup viewGroup = (ViewGroup) this.activity.getWindow().getDecorView();
        viewGroup.removeView(this);

        this.activity = null;
    }
}
