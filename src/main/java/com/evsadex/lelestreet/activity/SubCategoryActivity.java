/*
 * Shows the goods of one sub-category: the intent's name heads the screen and is passed, with the
 * id and mix flag, to a SubCategory_Fragment in the content container; the back arrow or the base
 * class's edge swipe closes the screen.
 */
package com.evsadex.lelestreet.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evsadex.lelestreet.R;
import com.evsadex.lelestreet.fragment.SubCategory_Fragment;
import com.evsadex.lelestreet.utils.Utils;

/**
 * The goods of one sub-category: extras "id" and "name", and "isMix" for a category that mixes
 * others.
 */
public class SubCategoryActivity extends SwipeBackActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subcategory_activity);
        Utils.makeStatusBarTransparent(this, true, findViewById(R.id.head_xian));
        findViewById(R.id.iv_finish).setOnClickListener(this);
        String name = getIntent().getStringExtra("name");
        ((TextView) findViewById(R.id.title)).setText(name);
        // The fragment is added only on a fresh start, because after a re-creation the fragment
        // manager restores the earlier one and adding again would stack a second copy; a missing
        // id becomes 0 and a missing isMix false.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content,
                    SubCategory_Fragment.newInstance(name, getIntent().getIntExtra("id", 0),
                            getIntent().getBooleanExtra("isMix", false))).commit();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_finish) {
            finish();
        }
    }
}
