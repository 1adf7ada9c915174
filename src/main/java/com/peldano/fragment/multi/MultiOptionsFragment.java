package com.peldano.fragment.multi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.peldano.R;
import com.peldano.RecdApplication;
import com.peldano.base.BaseFragment;
import com.peldano.fragment.webpage.WebviewFragment;
import com.peldano.model.Menu;

import java.util.List;

public class MultiOptionsFragment extends BaseFragment{
    public static final String TAG = MultiOptionsFragment.class.getSimpleName();

    String pageTitle;
    List<Menu> menuList;
    ListView options_list_view;
    OptionsListAdapter optionsListAdapter;

    TextView description_text_view;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.layout_frag_multi_option_frag, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        Bundle arguments = getArguments();
        if (arguments != null) {
            pageTitle = arguments.getString("EXTRA_CATEGORY");
            menuList = arguments.getParcelableArrayList("EXTRA_MENU");

        }

        description_text_view = view.findViewById(R.id.description_text_view);
        if (RecdApplication.getConfiguration().getSelectedSchool().school_id.equalsIgnoreCase("13")) {
            description_text_view.setText("Please select South Flectchers tab after you have selected swim or skate schedule");
        }else {
            description_text_view.setText("Please click on the link below for facilities that have public swim and/or skate");
        }

        options_list_view = view.findViewById(R.id.options_list_view);
        optionsListAdapter = new OptionsListAdapter(getActivity(), R.layout.layout_adapter_simple_list_arrow, menuList);
        options_list_view.setAdapter(optionsListAdapter);

        options_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Menu menu = (Menu) optionsListAdapter.getItem(position);
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                if (menu.functionality_type == 7) {
                    Fragment fragment = new WebviewFragment();
                    String tag = WebviewFragment.TAG;
                    Bundle fragBundle = new Bundle();
                    fragBundle.putString("EXTRA_TITLE", menu.title);
                    fragBundle.putString("EXTRA_URL", menu.link);

                    transaction.replace(R.id.fragment_container, fragment, tag);
                    transaction.addToBackStack(null);

                    fragment.setArguments(fragBundle);
                    transaction.commit();
                }
            }
        });

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected String getScreenTitle() {
        return pageTitle;
    }

    public static class OptionsListAdapter extends BaseAdapter {
        Context mContext;
        int layoutResourceId;
        List<Menu> mMenuList;

        public OptionsListAdapter(Context applicationContext, int resource,
                                  List<Menu> data) {
            mContext = applicationContext;
            layoutResourceId = resource;
            mMenuList = data;
        }

        @Override
        public int getCount() {
            return mMenuList == null ? 0 : mMenuList.size();
        }

        @Override
        public Object getItem(int position) {
            return mMenuList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if(convertView == null)
            {
                LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
                convertView = inflater.inflate(layoutResourceId, parent, false);

                holder = new ViewHolder();
                holder.txt_menu_option_name= convertView.findViewById(R.id.txt_menu_option_name);

                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)convertView.getTag();
            }

            Menu details = mMenuList.get(position);
            if(details != null) {
                holder.txt_menu_option_name.setText(details.title);
            }

            return convertView;

        }

        static class ViewHolder
        {
            TextView txt_menu_option_name;
        }
    }

}
