/*
 * Lists the passenger's emergency contacts in a RecyclerView and opens the add or edit screens as
 * child fragments over it. The list is fetched by posting the passenger id from saved passenger
 * data to the list endpoint, and a non-success response yields an empty list. The fragment stays
 * registered with EventBus from onCreate to onDestroy. The Boolean events that the add and edit
 * screens post on success call refreshList, which rebuilds the adapter from a fresh fetch. Child
 * screens are added into the manage_emergency_contact container and pushed on the child back
 * stack.
 */
package com.privirix.passenger.emergency;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.privirix.passenger.R;
import com.privirix.passenger.base.AppManager;
import com.privirix.passenger.base.BaseFragment;
import com.privirix.passenger.constant.SysConstants;
import com.privirix.passenger.domain.EmergencyContact;
import com.privirix.passenger.domain.JsonResult;
import com.privirix.passenger.domain.PassengerInfo;
import com.privirix.passenger.emergency.adapter.EmergencyContactAdapter;
import com.privirix.passenger.utils.ApiUtils;
import com.privirix.passenger.utils.GsonUtil;
import com.privirix.passenger.utils.ShareUtils;
import com.privirix.passenger.utils.ThreadPoolUnit;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * 紧急联系人列表
 */
public class ManageEmergencyContact extends BaseFragment {

    private View view;

    private PassengerInfo passengerInfo;

    private RecyclerView mRecyclerView;

    private EmergencyContactAdapter mEmergencyContactAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate rather than onCreateView keeps refreshList subscribed while a
        // child screen sits on top of the list.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            // 加载布局
            view = inflater.inflate(R.layout.fragment_emergency_contact_manage, container, false);
        }
        initView();
        addNewEmergencyContact();
        // The first load is a direct call; later loads arrive as events from the child screens.
        refreshList(false);
        return view;
    }

    /**
     * 刷新列表
     */
    @Subscribe(threadMode = ThreadMode.MainThread, sticky = true)
    public void refreshList(Boolean param) {
        // Any Boolean event reloads the list, and the argument is not read. Each call builds a new
        // adapter, so the click listener below is set again each time. The load waits for the
        // request on the single-thread pool, so loads end in the order they start; the list is set
        // on the UI thread.
        ThreadPoolUnit.getSingleThreadPool().submit(() -> {
            // Blocks this single-pool thread until the fetch on the cached pool finishes, leaving
            // the new adapter in the field before the UI-thread step reads it.
            loadEmergencyContactData();
            mRecyclerView.post(() -> {
                mRecyclerView.setAdapter(mEmergencyContactAdapter);
                // 添加点击事件
                mEmergencyContactAdapter.setOnItemClickListener((parent,itemView,position,id) -> {
                    // The tapped contact goes to the edit screen as JSON, which
                    // EditEmergencyContact parses back in its onCreate.
                    EmergencyContact emergencyContact = mEmergencyContactAdapter.getEmergencyContact(position);
                    Fragment editEmergencyFragment =  new EditEmergencyContact();
                    Bundle bundle = new Bundle();
                    bundle.putString("emergencyContact",GsonUtil.toJsonStr(emergencyContact));
                    editEmergencyFragment.setArguments(bundle);
                    replaceFragment(editEmergencyFragment);
                });
            });
        });
    }

    private void initView() {
        // Read here so that getEmergencyContactList has the passenger id before the first
        // refreshList call in onCreateView.
        passengerInfo = GsonUtil.jsonToBean(ShareUtils.getString(AppManager.getInstance().getTopActivity(), SysConstants.PASSENGER_DATA), PassengerInfo.class);
        super.backToolbar(view.findViewById(R.id.safe_center_toolbar));
        mRecyclerView = view.findViewById(R.id.emergency_contact_list_view);
        if (mRecyclerView == null) {
            return;
        }
        //布局管理器，为RecyclerView配置线性布局
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(view.getContext());
        mRecyclerView.setLayoutManager(linearLayoutManager);
    }

    private void loadEmergencyContactData() {
        Future<List<EmergencyContact>> emergencyContactListFuture = getEmergencyContactList();
        try {
            // get() waits for the fetch. If it is interrupted or fails, the adapter's no-argument
            // constructor is used instead, while a non-success response arrives here as an empty
            // list.
            mEmergencyContactAdapter = new EmergencyContactAdapter(emergencyContactListFuture.get());
        } catch (ExecutionException | InterruptedException e) {
            mEmergencyContactAdapter = new EmergencyContactAdapter();
        }
    }

    /**
     * 获取紧急联系人列表
     */
    private Future<List<EmergencyContact>> getEmergencyContactList() {
        return ThreadPoolUnit.getCachedThreadPool().submit(() -> {
            Map<String, Object> reqParam = new HashMap<>(1);
            reqParam.put("passengerId", passengerInfo.getPassengerId());
            // Unlike the add and edit screens, the token header here is built from the top
            // activity rather than from this view's context.
            String resp = ApiUtils.postSync((Activity) view.getContext(), "/passengerClient/emergency/contact/list", reqParam, ApiUtils.setTokenHeader(AppManager.getInstance().getTopActivity()),true);
            JsonResult result = JsonResult.getInstance(resp);
            if (result.isSuccess()) {
                return GsonUtil.jsonStrToBeanList(result.getDataJson(), EmergencyContact.class);
            } else {
                // The failure is only logged, so the user sees an empty list rather than an error
                // message.
                Log.e("获取紧急联系人数据失败", result.getMsg());
            }
            return new ArrayList<>();
        });
    }

    private void addNewEmergencyContact() {
        QMUIRoundButton addNewButton = view.findViewById(R.id.add_new_emergency_contact_btn);
        addNewButton.setOnClickListener(button -> {
            Fragment addContactFragment = new AddEmergencyContact();
            replaceFragment(addContactFragment);
        });
    }

    private void replaceFragment(Fragment fragment) {
        FragmentManager fragmentManager = getChildFragmentManager();
        // 开启Fragment事务
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // add leaves the list fragment's views underneath, and addToBackStack lets the back button
        // remove the child screen and return to the list.
        transaction.add(R.id.manage_emergency_contact, fragment);
        transaction.addToBackStack(null);
        // 结束事务
        transaction.commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
