/*
 * Fills the inherited download screen with non-apk entries from "dl.db", one list of rows whose
 * status is not 3 and one of rows whose status is 3. It gives both lists to the inherited adapter,
 * redraws, and posts message 0 to the inherited handler.
 */
package com.solletia.kuaiwan.kwbrowser.fragment;

import com.solletia.kuaiwan.kwbrowser.bean.DLBean;
import com.solletia.kuaiwan.kwbrowser.bean.LocalApp;
import com.solletia.kuaiwan.kwbrowser.util.FileUpdate;

import net.tsz.afinal.FinalDb;

/**
 * @说明：其他下载Fragment
 */
public class OtherDownloadFragment extends GameDownloadFragment {
    
    @Override
    protected void initDownloadApps() {
        db = FinalDb.create(getActivity(), "dl.db");
        dlList = db.findAllByWhere(DLBean.class, " status != 3 and (filetype != 'apk')");
        dledList = db.findAllByWhere(DLBean.class," status = 3 and (filetype != 'apk')");
        
        // For each status-3 row whose filetype is "apk", looks up the installed package by name;
        // if it is found, the row takes that package's icon and is marked installed.
        for(int i = 0; i < dledList.size(); i++) {
            DLBean app = dledList.get(i);
            if(app.getFiletype().equals("apk")) {
                LocalApp localApp = FileUpdate.getInstance(getActivity()).getPackageInfoByPkgName(app.getPackageName());
                if(localApp != null) {
                    app.setIconDrawable(localApp.icon);
                    app.setInstall(true);
                }
            }
        }
        
        // Lists are passed both by assigning the adapter's fields and through its setters.
        adapter.downloadAppList = dlList;
        adapter.downloadedAppList = dledList;
        adapter.setDownLoadData(dlList);
        adapter.setDownloadedData(dledList);
        adapter.notifyDataSetChanged();
        handler.sendEmptyMessage(0);
    }
}
