/*
 * Keeps the register-name screen's views in step with a RegisterNameViewModel through a bitmask of
 * dirty flags. Setting the model ORs in 0x40, invalidateAll sets 0x80, and a change on any of six
 * observed fields ORs in one of bits 0x1 to 0x20, matching local field ids 0–5 in onFieldChange;
 * each of these then requests a rebind. executeBindings snapshots and clears the mask under the
 * lock, reads only the model values whose masks overlap the snapshot, and pushes them to the
 * views. Two inverse listeners carry text edits from two text views back into the model's userName
 * and local fields.
 */
package cn.sylato.login.databinding;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;

import cn.sylato.login.BR;
import cn.sylato.login.R;
import cn.sylato.login.register.RegisterNameViewModel;
import cn.sylato.mvvm.binding.command.BindingCommand;

public class ActivityMvRegisterNameBindingImpl extends ActivityMvRegisterNameBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps the ids of views that have an id but no binding expression to slots 10–13 of the
        // array that mapBindings builds; the lower slots hold the views with bound attributes.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.ll_logo, 10);
        sViewsWithIds.put(R.id.iv_logo, 11);
        sViewsWithIds.put(R.id.ll_login_bottom, 12);
        sViewsWithIds.put(R.id.login_with_amazon, 13);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    /**
     * Bound views without ids are reachable only through these fields: 1 is the user-name
     * EditText, 2 the clear-input image, 3 the register Button, and 8 the text view mirrored into
     * local.
     */
    @NonNull
    private final android.widget.EditText mboundView1;
    @NonNull
    private final android.widget.ImageView mboundView2;
    @NonNull
    private final android.widget.Button mboundView3;
    @NonNull
    private final android.widget.ImageView mboundView6;
    @NonNull
    private final android.widget.LinearLayout mboundView7;
    @NonNull
    private final android.widget.TextView mboundView8;
    @NonNull
    private final android.widget.LinearLayout mboundView9;
    // listeners
    private InverseBindingListener mboundView1androidTextAttrChanged = new InverseBindingListener() {
        // Fired by the text watcher that executeBindings attaches to the EditText. It runs on
        // every text change, and the edit is dropped when there is no model or its userName field
        // is null.
        @Override
        public void onChange() {
            // Inverse of viewModel.userName.get()
            //         is viewModel.userName.set(textString)
            java.lang.String textString = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(mboundView1);
            // localize variables for thread safety
            RegisterNameViewModel viewModel = mViewModel;
            if (viewModel != null) {
                ObservableField<java.lang.String> viewModelUserName = viewModel.userName;
                if (viewModelUserName != null) {
                    viewModelUserName.set(textString);
                }
            }
        }
    };
    /**
     * Works the same way for the text view in slot 8, writing into the model's local field; this
     * watcher is also attached only during a full invalidation pass.
     */
    private InverseBindingListener mboundView8androidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.local.get()
            //         is viewModel.local.set(textString)
            java.lang.String textString = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(mboundView8);
            // localize variables for thread safety
            RegisterNameViewModel viewModel = mViewModel;
            if (viewModel != null) {
                ObservableField<java.lang.String> viewModelLocal = viewModel.local;
                if (viewModelLocal != null) {
                    viewModelLocal.set(textString);
                }
            }
        }
    };

    /**
     * Starts with every bit set so hasPendingBindings reports work before the first pass, and the
     * constructor's invalidateAll then narrows it to 0x80. The bits are 0x1 agreement, 0x2
     * regBtnClickable, 0x4 userName, 0x8 local, 0x10 clearBtnVisibility, 0x20 userNameHint, 0x40
     * viewModel and 0x80 everything.
     */
    private long mDirtyFlags = -1L;

    public ActivityMvRegisterNameBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root view and returns a 14-slot array indexed by binding position,
        // which the private constructor unpacks.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private ActivityMvRegisterNameBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 6 reserves one listener slot per observed model field, matching the six cases in
        // onFieldChange. Slots 4, 11, 12, 10, 13 and 5 are the public views, in the order the base
        // constructor declares them.
        super(bindingComponent, root, 6
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.TextView) bindings[5]
            );
        // Clearing the tags removes the markers that mapBindings read, so they do not linger on
        // the views.
        this.ivAgreement.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.EditText) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.ImageView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.Button) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView6 = (android.widget.ImageView) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (android.widget.LinearLayout) bindings[7];
        this.mboundView7.setTag(null);
        this.mboundView8 = (android.widget.TextView) bindings[8];
        this.mboundView8.setTag(null);
        this.mboundView9 = (android.widget.LinearLayout) bindings[9];
        this.mboundView9.setTag(null);
        this.tvAgreement.setTag(null);
        // Tags the root with this binding so that a later bind on the same view finds it.
        setRootTag(root);
        // Forces the first pass to bind everything, including the text watchers that are attached
        // only under bit 0x80.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigned rather than ORed: every mask tested in executeBindings includes 0x80,
                // so any other bits would add nothing.
                mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including one left by a change that arrived after the
            // last snapshot.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Only BR.viewModel is accepted and other ids return false; a value of the wrong type
        // fails the cast with a ClassCastException.
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((RegisterNameViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable RegisterNameViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x40 is in every mask that reads the model, so a new model re-reads all fields and
            // re-registers listeners on its observables, while a null model resets the views to
            // defaults.
            mDirtyFlags |= 0x40L;
        }
        // Observers of this binding's own viewModel property are notified before the rebind is
        // scheduled.
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateRegistration in executeBindings: 0 agreement, 1
        // regBtnClickable, 2 userName, 3 local, 4 clearBtnVisibility, 5 userNameHint. Any other id
        // returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelAgreement((androidx.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeViewModelRegBtnClickable((androidx.databinding.ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeViewModelUserName((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeViewModelLocal((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 4 :
                return onChangeViewModelClearBtnVisibility((androidx.databinding.ObservableInt) object, fieldId);
            case 5 :
                return onChangeViewModelUserNameHint((androidx.databinding.ObservableField<java.lang.CharSequence>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelAgreement(androidx.databinding.ObservableField<java.lang.Boolean> ViewModelAgreement, int fieldId) {
        // Only a whole-object change (BR._all) marks the field dirty; returning true tells the
        // base class a rebind is needed.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelRegBtnClickable(androidx.databinding.ObservableBoolean ViewModelRegBtnClickable, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelUserName(androidx.databinding.ObservableField<java.lang.String> ViewModelUserName, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelLocal(androidx.databinding.ObservableField<java.lang.String> ViewModelLocal, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelClearBtnVisibility(androidx.databinding.ObservableInt ViewModelClearBtnVisibility, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelUserNameHint(androidx.databinding.ObservableField<java.lang.CharSequence> ViewModelUserNameHint, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshots and clears under the same lock the setters use. A change that arrives
            // during this pass sets a fresh bit and leads to another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once into a local so that a concurrent setViewModel cannot swap the model mid-pass;
        // every default below applies when it is null.
        RegisterNameViewModel viewModel = mViewModel;
        boolean viewModelAgreementJavaLangObjectNull = false;
        boolean androidxDatabindingViewDataBindingSafeUnboxViewModelAgreementGet = false;
        boolean viewModelRegBtnClickableJavaLangObjectNull = false;
        ObservableBoolean viewModelRegBtnClickable = null;
        boolean viewModelRegBtnClickableGet = false;
        BindingCommand viewModelLocalOnClickCommand = null;
        boolean viewModelClickableViewModelRegBtnClickable = false;
        ObservableField<String> viewModelUserName = null;
        ObservableInt viewModelClearBtnVisibility = null;
        String viewModelLocalGet = null;
        int androidxDatabindingViewDataBindingSafeUnboxViewModelClearBtnVisibilityGet = 0;
        int colorWhiteColorWhiteOrWhite = 0;
        BindingCommand viewModelRegisterOnClickCommand = null;
        Drawable androidMboundView3AndroidAttrBackgroundOnViewModelRegBtnClickableAndroidGraphicsDrawableDrawableAndroidGraphicsDrawableDrawableAndroidGraphicsDrawableDrawable = null;
        BindingCommand<String> viewModelUserNameOnTChangeCommand = null;
        ObservableField<String> viewModelLocal = null;
        String viewModelUserNameGet = null;
        BindingCommand viewModelHelpOnClickCommand = null;
        BindingCommand viewModelAgreementOnClickCommand = null;
        BindingCommand viewModelClearInputOnClickCommand = null;
        ObservableField<CharSequence> viewModelUserNameHint = null;
        Drawable ivAgreementBackground = null;
        BindingCommand viewModelBackOnClickCommand = null;
        CharSequence viewModelUserNameHintGet = null;
        ObservableField<Boolean> viewModelAgreement = null;
        Boolean viewModelAgreementGet = null;

        // 0xff covers every defined bit. With none set, the reading phase is skipped and the view
        // updates below find nothing to do either.
        if ((dirtyFlags & 0xffL) != 0) {


            // All seven commands are read together. With no model they stay null and are handed to
            // the adapters as null.
            if ((dirtyFlags & 0xc0L) != 0) {

                if (viewModel != null) {
                    // read viewModel.backOnClickCommand
                    viewModelBackOnClickCommand = viewModel.backOnClickCommand;
                    // read viewModel.agreementOnClickCommand
                    viewModelAgreementOnClickCommand = viewModel.agreementOnClickCommand;
                    // read viewModel.helpOnClickCommand
                    viewModelHelpOnClickCommand = viewModel.helpOnClickCommand;
                    // read viewModel.clearInputOnClickCommand
                    viewModelClearInputOnClickCommand = viewModel.clearInputOnClickCommand;
                    // read viewModel.localOnClickCommand
                    viewModelLocalOnClickCommand = viewModel.localOnClickCommand;
                    // read viewModel.registerOnClickCommand
                    viewModelRegisterOnClickCommand = viewModel.registerOnClickCommand;
                    // read viewModel.onTChangeCommand
                    viewModelUserNameOnTChangeCommand = viewModel.onTChangeCommand;
                }
            }
            // For example, when agreement holds null or there is no model, safeUnbox yields false
            // and the image shows comm_bg_cb; when it holds true, the image shows icon_selected.
            if ((dirtyFlags & 0xc1L) != 0) {


                    // read viewModel != null
                    viewModelAgreementJavaLangObjectNull = (viewModel) != (null);
                if (viewModelAgreementJavaLangObjectNull) {
                        // read viewModel.agreement
                        viewModelAgreement = viewModel.agreement;
                }
                // Re-points slot 0's listener at the current observable, detaching it from any
                // previous model's field.
                updateRegistration(0, viewModelAgreement);

                if (viewModelAgreement != null) {
                    // read viewModel.agreement.get()
                    viewModelAgreementGet = viewModelAgreement.get();
                }
                    // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.agreement.get())
                    androidxDatabindingViewDataBindingSafeUnboxViewModelAgreementGet = androidx.databinding.ViewDataBinding.safeUnbox(viewModelAgreementGet);
                if((dirtyFlags & 0xc1L) != 0) {
                    if(androidxDatabindingViewDataBindingSafeUnboxViewModelAgreementGet) {
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x100L;
                    }
                }
                    // read (androidx.databinding.ViewDataBinding.safeUnbox(viewModel.agreement.get())) ? (@drawable/icon_selected) : (@drawable/comm_bg_cb)
                    ivAgreementBackground = androidxDatabindingViewDataBindingSafeUnboxViewModelAgreementGet ? (AppCompatResources.getDrawable(ivAgreement.getContext(), R.drawable.icon_selected)) : (AppCompatResources.getDrawable(ivAgreement.getContext(), R.drawable.comm_bg_cb));
            }
            // One boolean drives three button properties: true gives the comm_btn_blue background,
            // clickable and white text; false gives bg_btn_radius_blue, not clickable and
            // white_or_white_4c text.
            if ((dirtyFlags & 0xc2L) != 0) {


                    // read viewModel != null
                    viewModelRegBtnClickableJavaLangObjectNull = (viewModel) != (null);
                if (viewModelRegBtnClickableJavaLangObjectNull) {
                        // read viewModel.regBtnClickable
                        viewModelRegBtnClickable = viewModel.regBtnClickable;
                }
                updateRegistration(1, viewModelRegBtnClickable);

                if (viewModelRegBtnClickable != null) {
                    // read viewModel.regBtnClickable.get()
                    viewModelRegBtnClickableGet = viewModelRegBtnClickable.get();
                }
                if((dirtyFlags & 0xc2L) != 0) {
                    if(viewModelRegBtnClickableGet) {
                            dirtyFlags |= 0x2800L;
                    }
                    else {
                            dirtyFlags |= 0x1400L;
                    }
                }
                    // read (viewModel.regBtnClickable.get()) ? (@drawable/comm_btn_blue) : (@drawable/bg_btn_radius_blue)
                    androidMboundView3AndroidAttrBackgroundOnViewModelRegBtnClickableAndroidGraphicsDrawableDrawableAndroidGraphicsDrawableDrawableAndroidGraphicsDrawableDrawable = viewModelRegBtnClickableGet ? (AppCompatResources.getDrawable(mboundView3.getContext(), R.drawable.comm_btn_blue)) : (AppCompatResources.getDrawable(mboundView3.getContext(), R.drawable.bg_btn_radius_blue));
                    viewModelClickableViewModelRegBtnClickable = viewModelRegBtnClickableGet;
                    // read (viewModel.regBtnClickable.get()) ? (@color/white) : (@color/white_or_white_4c)
                    colorWhiteColorWhiteOrWhite = (viewModelRegBtnClickableGet) ? (androidx.databinding.ViewDataBinding.getColorFromResource(mboundView3, R.color.white)) : (androidx.databinding.ViewDataBinding.getColorFromResource(mboundView3,R.color.white_or_white_4c));
            }
            // Registering slot 2 means a set on userName from code rebinds the EditText's text as
            // well.
            if ((dirtyFlags & 0xc4L) != 0) {

                if (viewModel != null) {
                    // read viewModel.userName
                    viewModelUserName = viewModel.userName;
                }
                updateRegistration(2, viewModelUserName);

                if (viewModelUserName != null) {
                    // read viewModel.userName.get()
                    viewModelUserNameGet = viewModelUserName.get();
                }
            }
            // local is shown in the text view in slot 8, and its registration lets later sets from
            // code refresh that view.
            if ((dirtyFlags & 0xc8L) != 0) {

                if (viewModel != null) {
                    // read viewModel.local
                    viewModelLocal = viewModel.local;
                }
                updateRegistration(3, viewModelLocal);

                if (viewModelLocal != null) {
                    // read viewModel.local.get()
                    viewModelLocalGet = viewModelLocal.get();
                }
            }
            // Without a model the visibility stays 0, which is View.VISIBLE, so the clear button
            // shows.
            if ((dirtyFlags & 0xd0L) != 0) {

                if (viewModel != null) {
                    // read viewModel.clearBtnVisibility
                    viewModelClearBtnVisibility = viewModel.clearBtnVisibility;
                }
                updateRegistration(4, viewModelClearBtnVisibility);

                if (viewModelClearBtnVisibility != null) {
                    // read viewModel.clearBtnVisibility.get()
                    androidxDatabindingViewDataBindingSafeUnboxViewModelClearBtnVisibilityGet = viewModelClearBtnVisibility.get();
                }
            }
            // The hint is read as a CharSequence, so styled text from the model reaches setHint
            // unchanged.
            if ((dirtyFlags & 0xe0L) != 0) {

                if (viewModel != null) {
                    // read viewModel.userNameHint
                    viewModelUserNameHint = viewModel.userNameHint;
                }
                updateRegistration(5, viewModelUserNameHint);

                if (viewModelUserNameHint != null) {
                    // read viewModel.userNameHint.get()
                    viewModelUserNameHintGet = viewModelUserNameHint.get();
                }
            }
        }
        // batch finished
        if ((dirtyFlags & 0xc1L) != 0) {

            // Applied only when agreement or the model changed, so unrelated updates leave the
            // drawable alone.
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.ivAgreement, ivAgreementBackground);
        }
        // Commands are plain fields, not observables, and are rebound only under 0xc0. Replacing a
        // command on an existing model has no effect until the model is set again or invalidateAll
        // runs.
        if ((dirtyFlags & 0xc0L) != 0) {

            // The same agreementOnClickCommand is bound to both the checkbox image and the
            // agreement text, so tapping either runs one command.
            cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter.onClickCommand(this.ivAgreement, viewModelAgreementOnClickCommand, false);
            // Passes the model's onTChangeCommand to the edittext adapter; this is separate from
            // the inverse text watcher attached under 0x80.
            cn.sylato.mvvm.binding.viewadapter.edittext.ViewAdapter.addTextChangedListener(this.mboundView1, viewModelUserNameOnTChangeCommand);
            cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter.onClickCommand(this.mboundView2, viewModelClearInputOnClickCommand, false);
            cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter.onClickCommand(this.mboundView3, viewModelRegisterOnClickCommand, false);
            cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter.onClickCommand(this.mboundView6, viewModelBackOnClickCommand, false);
            cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter.onClickCommand(this.mboundView7, viewModelLocalOnClickCommand, false);
            cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter.onClickCommand(this.mboundView9, viewModelHelpOnClickCommand, false);
            cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter.onClickCommand(this.tvAgreement, viewModelAgreementOnClickCommand, false);
        }
        if ((dirtyFlags & 0xe0L) != 0) {

            this.mboundView1.setHint(viewModelUserNameHintGet);
        }
        if ((dirtyFlags & 0xc4L) != 0) {

            // On the first pass this runs before the watcher below is attached, so the initial
            // text is not echoed back into the model.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, viewModelUserNameGet);
        }
        if ((dirtyFlags & 0x80L) != 0) {

            // Attached only under 0x80, once per invalidateAll. A model swap alone keeps the
            // existing watchers, which read mViewModel at the time of each edit and so write into
            // the new model.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mboundView1, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, mboundView1androidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mboundView8, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, mboundView8androidTextAttrChanged);
        }
        if ((dirtyFlags & 0xd0L) != 0) {

            // The int goes straight to setVisibility, so the model is expected to hold
            // View.VISIBLE, INVISIBLE or GONE.
            this.mboundView2.setVisibility(androidxDatabindingViewDataBindingSafeUnboxViewModelClearBtnVisibilityGet);
        }
        if ((dirtyFlags & 0xc2L) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.mboundView3, androidMboundView3AndroidAttrBackgroundOnViewModelRegBtnClickableAndroidGraphicsDrawableDrawableAndroidGraphicsDrawableDrawableAndroidGraphicsDrawableDrawable);
            // Set after the click command is bound above, so when both run in one pass this value
            // is the one left on the button.
            this.mboundView3.setClickable(viewModelClickableViewModelRegBtnClickable);
            this.mboundView3.setTextColor(colorWhiteColorWhiteOrWhite);
        }
        if ((dirtyFlags & 0xc8L) != 0) {

            // local flows out to this view through setText and back into the model through the
            // inverse watcher on the same view.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView8, viewModelLocalGet);
        }
    }
}
