/*
 * Drop-down popup that lists the users stored for a project and lets the user pick one. It needs
 * customViewEvent to run first, because that method reads the project name from the builder params
 * and creates the list, adapter and recycler view that showAsDropDown uses. Each showAsDropDown
 * queries the users again, finds the saved current name, marks it checked and scrolls to it.
 * Picking a row saves that name as the current user, posts a SwitchUserEntity on the default
 * EventBus and closes the popup.
 */
package com.example.a7invensun.aseeglasses.view.dialog;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.example.a7invensun.aseeglasses.R;
import com.example.a7invensun.aseeglasses.adapter.UserNametAdapter;
import com.example.a7invensun.aseeglasses.bean.daobean.UserEntity;
import com.example.a7invensun.aseeglasses.bean.eventbusbean.SwitchUserEntity;
import com.example.a7invensun.aseeglasses.utils.GreenDaoUtil;
import com.example.a7invensun.aseeglasses.utils.SetUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ListItemStylePop extends CustomPopWindow {
    public static final String KEY_PARAMS_PARTICIPANTS = "participans_list";
    public static final String KEY_PARAMS_PROJECTNAME = "projectname";
    public static final String KEY_PARAMS_USERNAME = "userName";
    private RecyclerView rvUsers;
    List<UserEntity> usernameList;
    private UserNametAdapter adapter;
    private int currentIndex;

    public ListItemStylePop(Builder builder) {
        super(builder);
    }

    private String projectName;
    private String username;
    @Override
    public void customViewEvent(View view) {
        projectName = (String)builder.getParams().get(KEY_PARAMS_PROJECTNAME);
        username = (String)builder.getParams().get(KEY_PARAMS_USERNAME);
        rvUsers = view.findViewById(R.id.rv_experiment);
        rvUsers.setLayoutManager(new LinearLayoutManager(builder.getContext()));
        usernameList = new ArrayList<>();
        adapter = new UserNametAdapter(builder.getContext(), usernameList);
        rvUsers.setAdapter(adapter);
        adapter.setOnNameItemClick(new UserNametAdapter.OnNameItemClick() {
            @Override
            public void onNameItemClick(int position) {
                // Saving under "username" is what the next showAsDropDown reads back to decide
                // which row is checked.
                SetUtil.getInstance().save("username", usernameList.get(position).getName());
                EventBus.getDefault().post(new SwitchUserEntity(usernameList.get(position).getName()));
                dismiss();
            }
        });
    }

    @Override
    public CustomPopWindow showAsDropDown(View anchor, int xOff, int yOff, int gravity) {
        List<UserEntity> userEntities = GreenDaoUtil.getInstance().queryFromUserTable(projectName);
        // The saved name replaces the username taken from the builder params, so the stored value
        // decides which row is current.
        username = SetUtil.getInstance().getOtherMessage("username");
        // If the saved name is not found, currentIndex stays -1 and no entry is current.
        currentIndex = -1;
        // For example, users A, B and C with the saved name B give currentIndex 1. On duplicate
        // names the first match wins.
        for (int i = 0; i < userEntities.size(); i++) {
            if (userEntities.get(i).getName().equals(username)) {
                currentIndex = i;
                break;
            }
        }
        // Refills, in place, the list instance handed to the adapter instead of assigning a new
        // one.
        usernameList.clear();
        usernameList.addAll(userEntities);
        // Only the entry at currentIndex is marked checked. If currentIndex is -1, none is marked.
        for (int i = 0; i < usernameList.size(); i++) {
            if (i == currentIndex) {
                usernameList.get(i).setIschecked(true);
            } else {
                usernameList.get(i).setIschecked(false);
            }
        }
        adapter.notifyDataSetChanged();
        rvUsers.scrollToPosition(currentIndex);
        return super.showAsDropDown(anchor, xOff, yOff, gravity);
    }
}
