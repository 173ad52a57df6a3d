/*
 * Lets the user pick between two person types and then swaps in RegisterFragment with that choice.
 * onCreate reads the container id lay from the arguments, and onCreateView wires both buttons to
 * onClick. Each click builds a new Bundle carrying lay and the chosen string under tipoPer, then
 * replaces the container's content and records the step on the back stack.
 */
package com.lantaza.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lantaza.R;
import com.lantaza.SingleTon;

public class RegisterPersonFragment extends Fragment implements View.OnClickListener{

    Bundle bundle;
    RegisterFragment registerFragment;
    private int lay;
    /**
     * Argument key under which RegisterFragment receives the chosen type; FISICA and MORAL are the
     * only two values sent with it.
     */
    static final String TIPOPER = "tipoPer";
    static final String FISICA = "Física";
    static final String MORAL = "Moral";

    @Override
    public void onResume() {
        super.onResume();
        // A stored userLogin flag of true (false when absent) makes the screen back out as soon as
        // it resumes.
        if (SingleTon.getSettings().getBoolean("userLogin",false)){
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bundle = getArguments();
        // lay is the id of the container this fragment lives in and is reused as the target of the
        // replace; getArguments must not be null here.
        lay = bundle.getInt("lay");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_register_person, container, false);
        /**Find Views*/
        Button fisBtn = (Button) view.findViewById(R.id.fisBtn);
        Button morBtn = (Button) view.findViewById(R.id.morBtn);
        /**Set Listeners*/
        fisBtn.setOnClickListener(this);
        // With no transformation method the label shows its text as written, for example not
        // forced to capitals by the theme.
        fisBtn.setTransformationMethod(null);
        morBtn.setOnClickListener(this);
        morBtn.setTransformationMethod(null);

        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.fisBtn:
                initRegisFrag(FISICA);
                break;
            case R.id.morBtn:
                initRegisFrag(MORAL);
                break;
        }
    }

    private void initRegisFrag(String tipoPersona){
        registerFragment = new RegisterFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("lay",lay);
        bundle.putString(TIPOPER,tipoPersona);
        // Arguments are attached only when the new fragment has none of its own yet.
        if (registerFragment.getArguments() == null){
            registerFragment.setArguments(bundle);
        }
        SingleTon.setCurrentFragment(registerFragment);
        // addToBackStack lets back navigation return to this chooser instead of closing the
        // screen.
        getFragmentManager().beginTransaction().replace(lay,registerFragment).addToBackStack(null).commit();
    }
}
