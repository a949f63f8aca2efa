/*
 * Base activity for tablet screens: onCreate installs a shared layout, makes its toolbar the
 * action bar with a back icon that closes the activity, and prepares a spinner progress dialog.
 * Subclasses put their views into mFrameLayout once onCreate has run. The options menu is driven
 * by three hooks: getOptionsMenuId names the menu resource, onCreatedOptionsMenu runs after
 * inflation, and optionsMenuItemClicked sees item clicks before the superclass does.
 */
package com.calvetro.pricepirates.android.ui.tablet;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.calvetro.pricepirates.android.R;
import com.calvetro.pricepirates.android.ui.universal.BaseActivity;

public abstract class TabletBaseActivity extends BaseActivity {
	
    /**
     * Content frame from the shared layout that subclasses fill; it stays null until onCreate has
     * run.
     */
    protected FrameLayout mFrameLayout;
    private Toolbar mToolbar;
	protected ProgressDialog mProgress;
	protected Menu mMenu;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_tablet_base_layout);
    	
    	mFrameLayout = (FrameLayout) findViewById(R.id.content_frame);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);   	
      	mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_action_previous_item));
      	mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 // The navigation icon finishes this activity instead of navigating up.
                 finish();
             }
         });
    	
    	// Created here but not shown; subclasses show and dismiss it as needed.
    	mProgress = new ProgressDialog(this);
    	mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	boolean result = false;    	
    	// Kept so subclasses can change menu items later, including from onCreatedOptionsMenu.
    	mMenu=menu;    	
    	int menuId = getOptionsMenuId();
    	// 0 means no menu resource, which is what the default getOptionsMenuId returns, so the
    	// superclass result is used.
    	if (menuId != 0) {
    		getMenuInflater().inflate(menuId, menu);
    		onCreatedOptionsMenu();
    		result = true;
    	}
    	else {
        	result = super.onCreateOptionsMenu(menu);
    	}
        return result;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean result = false;
    	// A subclass that returns true consumes the item and the superclass never sees it.
    	if (optionsMenuItemClicked(item)) {
    		result = true;
    	}
        else {
        	result = super.onOptionsItemSelected(item);
        }
        return result;
    }
    

	protected int getOptionsMenuId() {
		return 0;
	}
	
	protected void onCreatedOptionsMenu() {
		// do nothing, override if needed
	}
	
    protected boolean optionsMenuItemClicked(MenuItem item) {
    	return false; // override if needed
    }    
    

}
