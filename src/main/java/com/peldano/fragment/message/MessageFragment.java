package com.peldano.fragment.message;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.peldano.R;
import com.peldano.base.BaseFragment;

public class MessageFragment extends BaseFragment{
    public static final String TAG = MessageFragment.class.getSimpleName();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.layout_frag_message, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        String schoolMessage = null;
        Bundle arguments = getArguments();
        if (arguments != null) {
            schoolMessage = arguments.getString("EXTRA_INFO_SCHOOL_MESSAGE", "Missing Message");
        }

        TextView messageTextView = view.findViewById(R.id.fragment_message_text);
        messageTextView.setText(schoolMessage);
    }

    @Override
    protected String getScreenTitle() {
        return null;
    }
}
