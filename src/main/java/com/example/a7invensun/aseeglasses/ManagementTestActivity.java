/*
 * Lists the recordings of the current project. The project name from SetUtil selects rows through
 * GreenDaoUtil, and only rows whose saved file still exists under the external path are shown.
 * Rows whose file is gone are deleted from the table. ButterKnife must bind the list view before
 * initAdapter runs, because the adapter is set on that view.
 */
package com.example.a7invensun.aseeglasses;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.a7invensun.aseeglasses.adapter.ManagementTestListAdapter;
import com.example.a7invensun.aseeglasses.bean.daobean.RecordEntity;
import com.example.a7invensun.aseeglasses.utils.FileUtil;
import com.example.a7invensun.aseeglasses.utils.GreenDaoUtil;
import com.example.a7invensun.aseeglasses.utils.SetUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ManagementTestActivity extends AppCompatActivity {
    @BindView(R.id.management_test_listview)
    ListView managementTestListview;
    /**
     * Filled only by initAdapter, and the adapter receives this same list instance.
     */
    private List<RecordEntity> recordLists=new ArrayList<>();
    private String projectName;
    private Context mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_management_test);
        ButterKnife.bind(this);
        mContext=this;
        initAdapter(managementTestListview);
    }

    private void initAdapter(ListView listview) {
        projectName = SetUtil.getInstance().getOtherMessage("projectName");
        List<RecordEntity> recordEntities = GreenDaoUtil.getInstance().queryFromRecordTable(projectName);
        for (int i=0;i<recordEntities.size();i++){
            // savePath is joined onto FileUtil's external path. A row whose file is absent there
            // is deleted from the table, not just left out of the list.
            File file=new File(FileUtil.getExternalPath(mContext),recordEntities.get(i).getSavePath());
            if (file.exists()){
                recordLists.add(recordEntities.get(i));
            }else {
                GreenDaoUtil.getInstance().deleteFromRecordTable(recordEntities.get(i));
            }
        }
        ManagementTestListAdapter managementTestListAdapter=new ManagementTestListAdapter(mContext,recordLists);
        listview.setAdapter(managementTestListAdapter);
    }
}
