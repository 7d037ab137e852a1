/*
 * Shows the user's saved games and, after them, unfinished downloads in one grid. A long press
 * turns on an edit mode in which games can be deleted, and launching a game moves it to the front.
 * getMyGame loads games through DBUtil and downloads from the "dl.db" FinalDb, then posts message
 * 0 so the handler attaches the adapter and shows or hides the empty tips. Download updates reach
 * the grid through downloadHandler, which is handed to the application's DownloadService. editFlag
 * is shared by the listeners, the popup and the adapter, and dismissing the popup ends edit mode.
 */
package com.solletia.kuaiwan.kwbrowser.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.solletia.kuaiwan.kwbrowser.KuaiWanApplication;
import com.solletia.kuaiwan.kwbrowser.R;
import com.solletia.kuaiwan.kwbrowser.bean.DLBean;
import com.solletia.kuaiwan.kwbrowser.bean.GameBean;
import com.solletia.kuaiwan.kwbrowser.game.GameUtil;
import com.solletia.kuaiwan.kwbrowser.service.DownloadService;
import com.solletia.kuaiwan.kwbrowser.util.DBUtil;
import com.solletia.kuaiwan.kwbrowser.util.ToastUtil;
import com.solletia.kuaiwan.kwbrowser.view.CircleDlProgressBar;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * @说明：我的应用Fragment
 */
public class HomeFragment3 extends Fragment implements OnClickListener {

    /**
     * Replaced with a new instance on every getMyGame call; the reorder thread creates one only if
     * this is still null.
     */
    private DBUtil dbUtil;
    private MyGameListAdapter adapter;
    private Button btn_findgame;
    private FrameLayout fl_emputy_tips;
    private DownloadService dlService;
    ToastUtil toastUtil;
    /**
     * True while the done popup is showing. It shows delete icons, blocks game launches and makes
     * downloadHandler drop updates.
     */
    public boolean editFlag = false;
    private TextView menuView;
    private PopupWindow pop_menu;
    private GridView gv;
    /**
     * Games fill grid positions 0 to list.size()-1, and the entries of dlList fill the positions
     * after them.
     */
    List<GameBean> list;
    List<DLBean> dlList;
    /**
     * Message 0 attaches the adapter, which is created only once, after data is loaded; message 1
     * reloads both lists and hands downloadHandler to the service again.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (adapter == null) {
                        adapter = new MyGameListAdapter();
                    }
                    gv.setAdapter(adapter);
                    showTips();
                    break;
                case 1:
                    getMyGame();
                    if (dlService != null)
                        dlService.setHandler(downloadHandler);
                    break;
            }
            super.handleMessage(msg);
        };
    };

    /**
     * Returning false leaves the long press unconsumed, so a click may follow, but onItemClick
     * then sees editFlag already true and launches nothing.
     */
    private OnItemLongClickListener itemLongClickListener = new OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                int arg2, long arg3) {
            // 长按进入编辑模式
            editFlag = true;
            pop_menu.showAsDropDown(gv);
            adapter.notifyDataSetChanged();

            return false;
        }
    };

    private OnItemClickListener itemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                long arg3) {
            // In edit mode clicks do nothing. Positions at or past list.size() are download cells.
            if (!editFlag) {
                // 启动游戏
                if (position >= list.size()) // 下载试图不能被点击
                    return;
                GameBean bean = list.get(position);
                GameUtil.StartGame(bean, getActivity());
                // 更新启动游戏的顺序
                updateOrder(bean, position);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Requires the activity's application to be KuaiWanApplication with a non-null download
        // service at view creation.
        KuaiWanApplication app = (KuaiWanApplication) getActivity()
                .getApplication();
        dlService = app.getDlService();
        dlService.setHandler(downloadHandler);
        View rootView = LayoutInflater.from(getActivity()).inflate(
                R.layout.fragment_home3, null);
        toastUtil = ToastUtil.getInstance(getActivity());
        gv = (GridView) rootView.findViewById(R.id.gv_mygame);
        gv.setOnItemLongClickListener(itemLongClickListener);
        gv.setOnItemClickListener(itemClickListener);
        btn_findgame = (Button) rootView.findViewById(R.id.btn_home3_findgame);
        btn_findgame.setOnClickListener(this);
        fl_emputy_tips = (FrameLayout) rootView
                .findViewById(R.id.fl_home3_tips);

        // This text view is the whole content of the popup and acts as its done button.
        menuView = new TextView(getActivity());
        menuView.setText("完成");
        menuView.setGravity(Gravity.CENTER);
        menuView.setBackgroundResource(R.drawable.bg_bottombar);
        menuView.setTextColor(Color.WHITE);
        menuView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.text_size_bottombar));
        
        pop_menu = new PopupWindow(menuView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The popup is neither focusable nor outside-touchable, so the grid underneath still
        // receives taps and delete icons can be pressed.
        pop_menu.setFocusable(false);
        pop_menu.setBackgroundDrawable(new BitmapDrawable());
        pop_menu.setOutsideTouchable(false);
        // Whichever way the popup closes, this resets edit mode and redraws without delete icons.
        pop_menu.setOnDismissListener(new OnDismissListener() {
            
            @Override
            public void onDismiss() {
                editFlag = false;
                adapter.notifyDataSetChanged();
            }
        });

        menuView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeEditMode();
            }
        });

        // The adapter is attached only when message 0 is handled, after this method has returned
        // the view.
        getMyGame();

        return rootView;
    }

    /**
     * Both lists are replaced with new objects rather than changed in place; a null result from
     * either query becomes an empty list.
     */
    public void getMyGame() {

        dbUtil = new DBUtil(getActivity());
        list = dbUtil.getMyGame();
        if (list == null)
            list = new ArrayList<GameBean>();
        getDownloadingApps();
        handler.sendEmptyMessage(0);
    }

    private void getDownloadingApps() {
        // Keeps every row whose status is not 3 and whose packageName is not the literal text
        // 'null'.
        FinalDb db = FinalDb.create(getActivity(), "dl.db");
        dlList = db.findAllByWhere(DLBean.class,
                " status != 3 and (packageName != 'null')");
        if (dlList == null)
            dlList = new ArrayList<DLBean>();
    }

    // 更新启动顺序
    private void updateOrder(GameBean bean, int position) {

        list.remove(position);
        list.add(0, bean);

        // The background thread writes this copy, so later changes to list on the UI thread do not
        // affect the rewrite.
        final List<GameBean> games = new ArrayList<GameBean>(list);
        new Thread() {
            public void run() {
                if (dbUtil == null)
                    dbUtil = new DBUtil(getActivity());
                // The stored table is cleared and rewritten from a copy of the new order on a
                // background thread, one rewrite at a time.
                synchronized (HomeFragment3.class) {
                    dbUtil.removeGame();
                    for (GameBean game : games) {
                        dbUtil.addGame(game);
                    }
                }
            }
        }.start();

        // The grid shows the new order right away, without waiting for the database write to
        // finish.
        adapter.notifyDataSetChanged();
    }

    /**
     * Shrinks the cell to its centre over 200 ms, then runs a 500 ms alpha animation that keeps it
     * invisible. The game is removed from the database and the list only when that animation ends,
     * about 700 ms after the tap.
     */
    private void deleteGameIcon(final View view, final int position) {
        // The game is captured as an object, so removal targets it even if positions shift during
        // the animation; list.remove removes the first equal element.
        final GameBean game = list.get(position);

        ScaleAnimation anim = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        anim.setDuration(200);
        final AlphaAnimation alpha = new AlphaAnimation(0.0f, 0.0f);
        alpha.setDuration(500);
        alpha.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Deletion happens only when the fade ends, for the game tapped at the start.
                DBUtil db = new DBUtil(getActivity());
                // Takes the same class lock as the reorder thread, so this waits for any rewrite
                // that is in progress.
                synchronized (HomeFragment3.class) {
                    db.removeGame(game);
                }
                list.remove(game);
                adapter.notifyDataSetChanged();
            }
        });

        anim.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.startAnimation(alpha);
            }
        });
        view.startAnimation(anim);
    }

    /**
     * The tips appear only when both lists exist and both are empty; if either list is null,
     * visibility is left unchanged.
     */
    private void showTips() {
        if (list != null && dlList != null)
            if (list.size() == 0 && dlList.size() == 0) {
                fl_emputy_tips.setVisibility(View.VISIBLE);
            } else {
                fl_emputy_tips.setVisibility(View.GONE);
            }
    }

    /**
     * getItem returns null and getItemId returns 0, so item data must always be looked up by
     * position in list or dlList.
     */
    class MyGameListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return list.size() + dlList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {

            final View finalView;
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.list_item_gameicon, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

            // Delete icons appear only on game cells, never on download cells.
            if (editFlag && position < list.size()) {
                holder.iv_del.setVisibility(View.VISIBLE);
            } else {
                holder.iv_del.setVisibility(View.GONE);
            }

            if (position < list.size()) {
                GameBean bean = list.get(position);
                String title = bean.getGameName();
                // Names longer than four characters are cut to the first four, for example
                // "Solitaire" becomes "Soli". A null or empty name shows the notitle string.
                if (title != null && title.length() > 4) {
                    title = title.substring(0, 4);
                }
                if (title != null && !title.equals("")) {
                    holder.tv_name.setText(title + "");
                } else {
                    holder.tv_name.setText(getString(R.string.notitle));
                }
                holder.pb.setVisibility(View.GONE);
                UrlImageViewHelper.setUrlDrawable(holder.iv_icon,
                        bean.getIcon(), R.drawable.ic_dl_icon);

            } else {
                DLBean dlBean = dlList.get(position - list.size());
                holder.tv_name.setText(dlBean.getName());
                holder.pb.setVisibility(View.VISIBLE);
                // 计算当前进度
                int progress = (int) ((double)dlBean.getCurrentSize() / dlBean.getCountSize() * 100);
                holder.pb.setProgress(progress);
                UrlImageViewHelper.setUrlDrawable(holder.iv_icon,
                        dlBean.getIcon(), R.drawable.ic_dl_icon);
            }

            finalView = convertView;
            // Views are recycled, so the listener is bound again on every call with this position
            // and view; it deletes only if edit mode is still on at click time.
            holder.iv_del.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editFlag) {
                        deleteGameIcon(finalView, position);
                    }
                }
            });

            return convertView;
        }

        class ViewHolder {
            ImageView iv_icon;
            ImageView iv_del;
            TextView tv_name;
            CircleDlProgressBar pb;

            public ViewHolder(View convertView) {
                iv_icon = (ImageView) convertView
                        .findViewById(R.id.iv_gameicon);
                iv_del = (ImageView) convertView
                        .findViewById(R.id.iv_gameicon_del);
                tv_name = (TextView) convertView
                        .findViewById(R.id.tv_gameicon_name);
                pb = (CircleDlProgressBar) convertView
                        .findViewById(R.id.pb_gameicon);
            }
        }
    }

    /**
     * Builds a fade-in of 100 ms and a slide from one width to the left of 500 ms. The 0.5 delay
     * is a fraction of the set's longest duration, so each child starts 250 ms after the one
     * before it.
     */
    private LayoutAnimationController animationController() {
        AnimationSet set = new AnimationSet(true);

        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(100);
        set.addAnimation(animation);

        animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(500);
        set.addAnimation(animation);

        LayoutAnimationController controller = new LayoutAnimationController(
                set, 0.5f);
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        return controller;
    }

    @Override
    public void onPause() {
        // Leaving the screen closes the popup so edit mode does not stay on.
        closeEditMode();
        super.onPause();
    }

    /**
     * Dismissing the popup also fires its dismiss listener, which repeats the reset. showTips runs
     * even when edit mode was already off.
     */
    public void closeEditMode() {
        if (pop_menu != null && editFlag) {
            pop_menu.dismiss();
            editFlag = false;
            adapter.notifyDataSetChanged();
        }
        showTips();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        // About 500 ms later, message 1 reloads both lists and registers downloadHandler with the
        // service again.
        setHandler();
        super.onStart();
    }

    // 设置Handler，会在过500ms后，再监听事件
    public void setHandler() {
        handler.sendEmptyMessageDelayed(1, 500);
    }

    @Override
    public void onClick(View v) {
        // The find-game button sends a broadcast asking for a store page to open in a new window.
        switch (v.getId()) {
            case R.id.btn_home3_findgame :
                // 跳转到游戏商店
                Intent intent = new Intent("com.solletia.kuaiwan.broswer.openurl");
                intent.putExtra("open_in_new_window", true);
                intent.putExtra("url_key", "http://m.gamestore.example/android/");
                getActivity().sendBroadcast(intent);
                break;
        }
    }
    
    /**
     * Overrides dispatchMessage, so handleMessage is never reached. While edit mode is on, every
     * update is dropped. msg.obj must be a DLBean, which is matched to the first entry with an
     * equal URL.
     */
    public Handler downloadHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            if(!editFlag) {
                DLBean bean = (DLBean) msg.obj;
                // Locks the dlList object that is current at this point; getMyGame swaps in a new
                // list object.
                synchronized (dlList) {
                    int location = -1;
                    for(int i = 0; i < dlList.size(); i++) {
                        DLBean dlBean = dlList.get(i);
                        if(dlBean.getUrl().equals(bean.getUrl())) {
                            location = i;
                            break;
                        }
                    }
                    if(location == -1)
                        return;
                    
                    // The received bean replaces the stored entry, so the next redraw uses its new
                    // sizes.
                    dlList.set(location, bean);
                    switch (msg.what) {
                        // DOWNLOAD_COMPLETE is not shown here; it triggers a full reload of games
                        // and downloads before the redraw.
                        case GameDownloadFragment.DOWNLOAD_COMPLETE:
                            getMyGame();
                            break;
                    }
                    adapter.notifyDataSetChanged();
                }
                // Skipped when edit mode is on or the URL is not in dlList.
                super.dispatchMessage(msg);
            }
        }
    };

}
