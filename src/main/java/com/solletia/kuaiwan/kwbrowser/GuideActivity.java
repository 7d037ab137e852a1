/*
 * Shows a three-page welcome pager and leaves it for MainActivity. The first two pages are plain
 * background images, and the third inflates a layout with a finish button. Leaving through that
 * button, or by a leftward drag on the last page, stores "show_guide" as false before MainActivity
 * starts and this activity finishes.
 */
package com.solletia.kuaiwan.kwbrowser;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.solletia.kuaiwan.kwbrowser.store.KuaiWanPrefs;

public class GuideActivity extends YouMenBaseFragmentActivity implements ViewPager.OnPageChangeListener {

    private ViewPager vp_guide;
    /**
     * This is the x position of the last ACTION_DOWN, used to measure the drag distance on the
     * final page.
     */
    float xStart =0;
    /**
     * This flag is set once the swipe exit fires, so later move events in the same gesture do not
     * launch MainActivity again.
     */
    boolean isStart = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        init();
    }

    private void init() {
	vp_guide = (ViewPager) findViewById(R.id.vp_guide);
	GuidePagerAdapter adapter = new GuidePagerAdapter(getSupportFragmentManager());
	vp_guide.setAdapter(adapter);
	vp_guide.setOnPageChangeListener(this);
    }
    
    /**
     * The adapter builds a new fragment for each position and passes the index in the "i"
     * argument, because a fragment must rebuild its view from its arguments.
     */
    class GuidePagerAdapter extends FragmentPagerAdapter {

	public GuidePagerAdapter(FragmentManager fm) {
	    super(fm);
	}

	@Override
	public Fragment getItem(int i) {
	    GuideFragment guideFragment = new GuideFragment();
	    Bundle args = new Bundle();
	    args.putInt("i",i);
	    guideFragment.setArguments(args);
	    return guideFragment;
	}

	@Override
	public int getCount() {
	    return 3;
	}
    }
    
    public static class GuideFragment extends Fragment {
	
	int[] bgId= new int[]{R.drawable.bg_guide1,R.drawable.bg_guide2,R.drawable.bg_guide3};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View view = null;
	    int i =  getArguments().getInt("i");
	    // Indexes 0 and 1 show a background image from bgId; index 2 shows the layout with the
	    // finish button.
	    if(i<2){
		ImageView iv = new ImageView(getActivity());
		view = iv;
		iv.setBackgroundResource(bgId[i]);
	    }else {
		view = LayoutInflater.from(getActivity()).inflate(R.layout.pager_item_guide3, null);
		ImageButton ib_finish = (ImageButton) view.findViewById(R.id.ib_guide_finish);
		ib_finish.setOnClickListener(new View.OnClickListener() {
		    
		    @Override
		    public void onClick(View v) {
			KuaiWanPrefs.getInstance(getActivity()).putBooleanValueForSetting("show_guide",false);
			Intent intent = new Intent(getActivity(),MainActivity.class);
			startActivity(intent);
			getActivity().finish();
		    }
		});
	    }
	    return view;
	}
    }

    /**
     * These pager callbacks are required by the listener interface and do nothing here.
     */
    @Override
    public void onPageScrollStateChanged(int arg0) {
	
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
	
    }

    @Override
    public void onPageSelected(int arg0) {
	
    }

    /**
     * The touch is checked here, before the ViewPager sees it, because the last page cannot scroll
     * further left. For example, a press at x=500 followed by a move to x=390 is a 110 px drag,
     * which exceeds 100 and exits.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
	if(vp_guide.getCurrentItem()==2){
	    switch (ev.getAction()) {
	    case MotionEvent.ACTION_DOWN:
		xStart = ev.getX();
		break;
	    case MotionEvent.ACTION_MOVE:
		if((xStart - ev.getX())>100 && !isStart){
		    isStart=true;
		    KuaiWanPrefs.getInstance(this).putBooleanValueForSetting("show_guide",false);
		    Intent intent = new Intent(this,MainActivity.class);
		    startActivity(intent);
		    finish();
		}
		break;
	    }
	}
	// The event is always passed on, so the pager and buttons still get normal touches.
	return super.dispatchTouchEvent(ev);
    }
}
