package kr.co.lanleto.companity;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * The vertical LinearLayoutManager of the feed's and vote screens' nested lists.
 */
public class CustomLinearlayoutManager extends LinearLayoutManager {
    public CustomLinearlayoutManager(Context context) {
        super(context);
    }
}
