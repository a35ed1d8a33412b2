/*
 * A panel that lets the user choose between picking receivers from a user list or from a
 * department chart, and reports the choice to a listener as a boolean. Both choices, the close
 * button and the back key all end in onBackPressed. That method fades the view out and removes
 * this fragment from its parent manager with slide animations.
 */
package kr.co.lanleto.companity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.image.BackPressHandler;
import kr.co.lanleto.everwork.R;

public class ReceiverModeFragment extends Fragment implements BackPressHandler, View.OnClickListener {
    public interface OnModeSelectedListener{
        public void onModeSelected(boolean isOrganization);
    }

    private OnModeSelectedListener listener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_receiver_mode,container,false);
        view.findViewById(R.id.close_fragment).setOnClickListener(this);
        view.findViewById(R.id.userList).setOnClickListener(this);
        view.findViewById(R.id.deptChart).setOnClickListener(this);
        return view;
    }

    public void setListener(OnModeSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * userList reports false and deptChart reports true. close_fragment reports nothing and only
     * dismisses. Any other id returns early without dismissing. A listener must be set before
     * either option is tapped, since it is called without a null check.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.userList:
                listener.onModeSelected(false);
                break;
            case R.id.deptChart:
                listener.onModeSelected( true);
                break;
            case R.id.close_fragment:
                break;
            default:
                return;
        }
        onBackPressed();
    }

    @Override
    public boolean onBackPressed() {
        // Needs a live view, so it may only be called between onCreateView and view destruction.
        // The fade runs while the removal transaction is committed. Returning true marks the back
        // press as handled.
        getView().animate().alpha(0f).start();
        getParentFragmentManager().beginTransaction().setCustomAnimations(R.animator.slide_from_bottom, R.animator.push_to_bottom,R.animator.slide_from_bottom, R.animator.push_to_bottom).remove(ReceiverModeFragment.this).commit();
        return true;

    }
}
