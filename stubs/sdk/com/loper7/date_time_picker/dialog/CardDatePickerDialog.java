/*
 * Stand-in for the loper7 date-time-picker's com.loper7.date_time_picker.dialog.CardDatePickerDialog
 * (not served by any registry); not the library. A small working replacement on framework widgets:
 * a dialog at the bottom of the screen with a title, one NumberPicker per field that setDisplayType
 * asks for (DateTimeConfig.YEAR ... SECOND), each followed by its label, and a confirm button that
 * hands the chosen time in milliseconds to the setOnChoose callback. Every picker offers only the
 * values that keep the time within [min, max]; fields not shown keep the default time's values and
 * follow the shown ones (e.g. the year changes with the month).
 */
package com.loper7.date_time_picker.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.loper7.date_time_picker.DateTimeConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * 卡片式日期时间选择对话框。
 */
public class CardDatePickerDialog extends Dialog {
    /** DateTimeConfig 字段对应的 Calendar 字段 */
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    /** 未设置最小/最大时间时，距默认时间的年数 */
    private static final int DEFAULT_SPAN_YEARS = 10;
    private final int[] types;
    private final long min;
    private final long max;
    private final NumberPicker[] pickers;
    private final List<List<Long>> candidates = new ArrayList<>();
    private long time;

    private CardDatePickerDialog(Builder builder) {
        super(builder.context);
        types = builder.displayTypes.clone();
        Arrays.sort(types);
        long start = builder.defaultTime != 0 ? builder.defaultTime : System.currentTimeMillis();
        min = builder.minTime != 0 ? builder.minTime : addYears(start, -DEFAULT_SPAN_YEARS);
        max = builder.maxTime != 0 ? builder.maxTime : addYears(start, DEFAULT_SPAN_YEARS);
        time = Math.max(min, Math.min(max, start));

        Context context = builder.context;
        int pad = Math.round(16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        // 0/1/2 是库自带的卡片样式，其它值是背景 drawable 资源
        if (builder.backgroundModel > 2) {
            root.setBackgroundResource(builder.backgroundModel);
        } else {
            root.setBackgroundColor(Color.WHITE);
        }

        TextView title = new TextView(context);
        title.setText(builder.title);
        title.setTextSize(18);
        title.setTextColor(builder.themeColor);
        title.setGravity(Gravity.CENTER);
        root.addView(title);

        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        pickers = new NumberPicker[types.length];
        for (int k = 0; k < types.length; k++) {
            final int level = k;
            pickers[k] = new NumberPicker(context);
            pickers[k].setWrapSelectorWheel(false);
            pickers[k].setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            pickers[k].setOnValueChangedListener((picker, oldValue, newValue) ->
                    select(level, candidates.get(level).get(newValue)));
            row.addView(pickers[k]);
            TextView label = new TextView(context);
            label.setText(builder.labels[types[k]]);
            label.setPadding(0, 0, pad / 2, 0);
            row.addView(label);
        }
        root.addView(row);

        Button choose = new Button(context);
        choose.setText(builder.chooseText);
        choose.setTextColor(builder.themeColor);
        choose.setOnClickListener(v -> {
            dismiss();
            if (builder.onChoose != null) {
                builder.onChoose.invoke(time);
            }
        });
        root.addView(choose);

        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        refresh();
    }

    /**
     * 第 level 个选择器选中 candidate：更低的字段保留原值（日期不超过当月天数），再限制在 [min, max]。
     */
    private void select(int level, long candidate) {
        Calendar chosen = calendar(candidate);
        Calendar old = calendar(time);
        for (int i = types[level] + 1; i < FIELDS.length; i++) {
            chosen.set(FIELDS[i], Math.min(old.get(FIELDS[i]), chosen.getActualMaximum(FIELDS[i])));
        }
        chosen.set(Calendar.MILLISECOND, old.get(Calendar.MILLISECOND));
        time = Math.max(min, Math.min(max, chosen.getTimeInMillis()));
        refresh();
    }

    /**
     * 按当前时间重建每个选择器的可选值并选中当前值。
     */
    private void refresh() {
        candidates.clear();
        for (int k = 0; k < types.length; k++) {
            List<Long> values = candidatesAt(k);
            candidates.add(values);
            String[] shown = new String[values.size()];
            for (int i = 0; i < shown.length; i++) {
                int value = calendar(values.get(i)).get(FIELDS[types[k]]);
                shown[i] = types[k] == DateTimeConfig.MONTH ? String.valueOf(value + 1)
                        : types[k] >= DateTimeConfig.HOUR ? String.format(Locale.ROOT, "%02d", value) : String.valueOf(value);
            }
            NumberPicker picker = pickers[k];
            picker.setDisplayedValues(null);
            picker.setMinValue(0);
            picker.setMaxValue(shown.length - 1);
            picker.setDisplayedValues(shown);
            picker.setValue(Math.max(0, values.indexOf(truncate(time, types[k]))));
        }
    }

    /**
     * 第 k 个选择器的可选值：该字段各单位的起点，落在上一个显示字段的当前单位内且与 [min, max] 相交。
     */
    private List<Long> candidatesAt(int k) {
        int type = types[k];
        Long parent = k == 0 ? null : truncate(time, types[k - 1]);
        List<Long> values = new ArrayList<>();
        long value = truncate(parent == null ? min : Math.max(min, parent), type);
        while (value <= max && (parent == null || truncate(value, types[k - 1]) == parent)) {
            values.add(value);
            Calendar next = calendar(value);
            next.add(FIELDS[type], 1);
            value = next.getTimeInMillis();
        }
        return values;
    }

    /** 把 type 以下的字段清零 */
    private static long truncate(long millis, int type) {
        Calendar calendar = calendar(millis);
        for (int i = type + 1; i < FIELDS.length; i++) {
            calendar.set(FIELDS[i], calendar.getActualMinimum(FIELDS[i]));
        }
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private static long addYears(long millis, int years) {
        Calendar calendar = calendar(millis);
        calendar.add(Calendar.YEAR, years);
        return calendar.getTimeInMillis();
    }

    private static Calendar calendar(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    /**
     * 对话框构建器。
     */
    public static class Builder {
        private final Context context;
        private String title;
        private long defaultTime;
        private long minTime;
        private long maxTime;
        private int[] displayTypes = {DateTimeConfig.YEAR, DateTimeConfig.MONTH, DateTimeConfig.DAY,
                DateTimeConfig.HOUR, DateTimeConfig.MIN};
        private String[] labels = {"年", "月", "日", "时", "分", "秒"};
        private int backgroundModel;
        private int themeColor = Color.BLACK;
        private String chooseText;
        private Function1<Long, Unit> onChoose;

        /**
         * @param context 上下文
         */
        public Builder(Context context) {
            this.context = context;
        }

        /** 标题 */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /** 是否显示“回到当前时间”；本对话框没有该按钮 */
        public Builder showBackNow(boolean show) {
            // The show argument is ignored here and the builder is returned unchanged, whereas the
            // library uses it to show or hide its back-to-now button.
            return this;
        }

        /** 默认选中的时间，毫秒 */
        public Builder setDefaultTime(long millis) {
            defaultTime = millis;
            return this;
        }

        /** 可选的最小时间，毫秒 */
        public Builder setMinTime(long millis) {
            minTime = millis;
            return this;
        }

        /** 可选的最大时间，毫秒 */
        public Builder setMaxTime(long millis) {
            maxTime = millis;
            return this;
        }

        /** 显示的字段，取 DateTimeConfig 的常量 */
        public Builder setDisplayType(int... types) {
            displayTypes = types;
            return this;
        }

        /** 年、月、日、时、分、秒的标签 */
        public Builder setLabelText(String year, String month, String day, String hour, String min, String second) {
            labels = new String[]{year, month, day, hour, min, second};
            return this;
        }

        /** 背景：0/1/2 为自带样式，其它值为 drawable 资源 */
        public Builder setBackGroundModel(int model) {
            backgroundModel = model;
            return this;
        }

        /** 主题色（标题和确定按钮） */
        public Builder setThemeColor(int color) {
            themeColor = color;
            return this;
        }

        /** 确定按钮文字和选中回调（参数为选中的时间，毫秒） */
        public Builder setOnChoose(String text, Function1<Long, Unit> listener) {
            chooseText = text;
            onChoose = listener;
            return this;
        }

        /** 生成对话框 */
        public CardDatePickerDialog build() {
            return new CardDatePickerDialog(this);
        }
    }
}
