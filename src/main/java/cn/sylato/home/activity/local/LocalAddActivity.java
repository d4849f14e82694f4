/*
 * Builds and submits a form for a new or edited home location, prefilled from a geocoded address
 * passed in the intent and saved to the local database once the server accepts it. onCreate first
 * copies the intent extras and stored locations into the view model. initView then fills the name,
 * city, street and zip fields, and locks country, province and city when the geocoded country
 * matches the bundled country list. When the view model posts initCountryData, initCountry builds
 * the filterable country dropdown and initProvince builds the division dropdown for the three
 * country codes that have division lists. The add button sends the form through addFamily, and the
 * familyResultData observer stores the result and closes the screen. The view model's currLocal
 * holds the chosen country code, country name and lbs code, which the pickers write and both
 * submit paths read.
 */
package cn.sylato.home.activity.local;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import cn.sylato.base.BaseCommActivity;
import cn.sylato.bean.GeoInfo;
import cn.sylato.bean.LocalInfo;
import cn.sylato.bean.json.FamilyJsonBean;
import cn.sylato.home.R;
import cn.sylato.home.repository.HomeViewModelFactory;
import cn.sylato.home.viewmodel.LocalAddViewModel;
import cn.sylato.home.widget.StableAutoCompleteTextView;
import cn.sylato.util.SoundPoolUtil;

import com.cysatec.database.LocalDB;
import com.blankj.utilcode.util.LogUtils;
import com.eldania.uboxpro.databinding.ActivityFamilyAddBinding;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 添加我的位置，添加位置Activity
 */
public class LocalAddActivity extends BaseCommActivity<ActivityFamilyAddBinding, LocalAddViewModel> {
    private String TAG =   "LocalAddAct";
    /**
     * Dropdown adapter for country names. Its own list is cleared and refilled by each filter
     * pass, so matching reads the full set from viewModel.countryList instead.
     */
    private ArrayAdapter<String> countryAdapter;
    /**
     * Division dropdown adapter, rebuilt by initProvinceList whenever a country with a division
     * list is chosen. It stays null until then, so most callers check it before use.
     */
    private ArrayAdapter<String> divisionsAdapter;
    private PopupWindow mProvincePopWindow;


    private EditText nameEt, cityEt, addr1Et, zipCodeEt;
    private StableAutoCompleteTextView countryEt, provinceEt;
    private RelativeLayout nameRl, provinceLl;
    private Button addBtn;

     /**
      * chioceProvince holds the name of the division last picked from the list or preselected by
      * initProvinceList.
      */
     private String tempProvince="",chioceProvince ="";


    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.activity_family_add;
    }

    /**
     * 绑定Viewmodel
     *
     * @return
     */
    @Override
    public LocalAddViewModel initViewModel() {
        // The factory from HomeViewModelFactory.getInstance builds the view model, and
        // ViewModelProviders scopes it to this activity so the same instance survives
        // configuration changes.
        HomeViewModelFactory factory = HomeViewModelFactory.getInstance(getApplication());
        return ViewModelProviders.of(this, factory).get(LocalAddViewModel.class);
    }

    @Override
    public int initVariableId() {
        return 18;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The intent extras must be copied into the view model before initView reads mAddress,
        // mRegeocodeAddress and localInfo to prefill the form.
        super.onCreate(savedInstanceState);
        initExcelData();
        initView();
    }


    /**
     * 设置Lifecycle事件
     */
    @Override
    public void initViewObservable() {
        // The dropdowns are built only once the view model signals its country data. initProvince
        // runs after initCountry because it reads the country code held in currLocal.
        viewModel.initCountryData.observe(this, b -> {
            initCountry();
            initProvince();
        });
        viewModel.inputStateData.observe(this, aBoolean -> {

        });
        initObsertFamilyResult();
    }


    private void initExcelData() {
        // A LocalInfo extra means an existing location is being edited. isModify follows from its
        // presence and later decides between update and insert, and which coordinates addFamily
        // sends.
        viewModel.localInfo = (LocalInfo) getIntent().getSerializableExtra("localinfo");
        viewModel.localInfoList = new LocalDB(this).getLocalList();
        viewModel.isModify = (viewModel.localInfo != null);
        viewModel.login_node = getHelper().getConfig("LOGIN_NODE");
        // A failing read of the latlng extra is only logged and leaves gpsMapLatLng as it was, so
        // the screen still opens.
        try {
            viewModel.gpsMapLatLng = getIntent().getParcelableExtra("latlng");
        } catch (Exception e) {
            e.printStackTrace();
        }

         // These are two alternative geocoder results. initView uses mAddress when present and the
         // other only as a fallback.
         viewModel.mAddress = getIntent().getParcelableExtra("data");
         viewModel.mRegeocodeAddress = getIntent().getParcelableExtra("geocode_address");
        LogUtils. iTag(TAG,"initExcelData isModify="+viewModel.isModify+",gpsMapLatLng="+viewModel.gpsMapLatLng);
        if(viewModel.mAddress!=null){
            LogUtils.iTag(TAG,"initExcelData ,谷歌 mAddress="+viewModel.mAddress);
        }
        if(viewModel.mRegeocodeAddress!=null){
            LogUtils. iTag(TAG,"initExcelData 高德地址 Country="+viewModel.mRegeocodeAddress.getCountry()
            +",Provi="+viewModel.mRegeocodeAddress.getProvince()
            +",City="+viewModel.mRegeocodeAddress.getCity()
            +",getCountryCode="+viewModel.mRegeocodeAddress.getCountryCode()
            +",Township="+viewModel.mRegeocodeAddress.getTownship());

        }
        if(viewModel.localInfo!=null){
            LogUtils. iTag(TAG,"initExcelData  ,getLatitude="+viewModel.localInfo.getLatitude()+",getLongitude="+viewModel.localInfo.getLongitude());

        }


        // Clearing the country lists here means initCountry uses the bundled array unless the view
        // model refills countryNameList before posting initCountryData.
        viewModel.countryList.clear();
        viewModel.countryInfoList.clear();
        viewModel.countryNameList.clear();
    }

    private void initView() {
        binding.detailTitle.title.setText(getString(R.string.main_family_add));
        nameRl = binding.addNameRl;
        nameEt = binding.addInputNameEt;
        countryEt = binding.addInputCountryEt;
        provinceEt = binding.addInputProvinceEt;
        provinceLl = binding.addInputProvinceLl;
        cityEt = binding.addInputCityEt;
        addr1Et = binding.addInputAddr1Et;
        zipCodeEt = binding.addInputZipEt;
        addBtn = binding.addBtn;

        //name填充默认值 my home-n
        addr1Et.setFilters(viewModel.inputFilter);
        // The default name appends the view model's home index to the my-home string, e.g. a
        // homeIndex of 2 gives that string followed by "-2".
        viewModel. homeIndex=viewModel.getHomeIndexFromList();
        nameEt.setText(getString(R.string.comm_my_home) + "-" +viewModel.homeIndex);
        String country_name="";
         String province="";
        String city="";
        String addr_1="";
        String zip="";
        // Becomes true only when checkCoountryNameHasCode matches the geocoded country against the
        // bundled lists. That call also sets currLocal's country code, name and lbs code.
        boolean isContryCodeOk=false;
        if(viewModel.mAddress!=null){
             //获取国家信息，判断国家是否有国际码

            country_name = viewModel.mAddress.getCountryName();
            province = viewModel.mAddress.getAdminArea();
            // An empty country code from the address leaves extralCountryCode as it was, so the
            // check below uses whatever code it already held.
            if(!TextUtils.isEmpty(viewModel.mAddress.getCountryCode())){
                viewModel.extralCountryCode=viewModel.mAddress.getCountryCode();
            }
            isContryCodeOk = checkCoountryNameHasCode(country_name, viewModel.extralCountryCode);
            city = viewModel.mAddress.getLocality();
            addr_1 = viewModel.mAddress.getThoroughfare();
            String street = "";
            // The feature name serves as the street; a null or empty one is treated as empty.
            if (TextUtils.isEmpty(viewModel.mAddress.getFeatureName())) {
                street = "";
            } else {
                street = viewModel.mAddress.getFeatureName();
            }
            Locale locale = Locale.getDefault();
            String language = locale.getLanguage();
            // Chinese locale: with no feature name the thoroughfare is kept. The feature name
            // alone is used when the thoroughfare is empty or already contained in it; otherwise
            // the two are joined. For example, thoroughfare "Main Rd" with feature "No. 5" gives
            // "Main RdNo. 5", while feature "Main Rd 5" gives just "Main Rd 5".
            if ("zh".equals(language)) {
                if (TextUtils.isEmpty(street)) {
                    if (TextUtils.isEmpty(addr_1)) {
                        addr_1 = "";
                    }
                } else {
                    if (TextUtils.isEmpty(addr_1) || (!TextUtils.isEmpty(addr_1) && street.contains(addr_1))) {
                        addr_1 = street;
                    } else {
                        addr_1 = addr_1 + street;
                    }
                }
            } else {
                // Other locales: a non-empty feature name replaces the thoroughfare outright,
                // otherwise the thoroughfare stays.
                if (TextUtils.isEmpty(street)) {
                    if (TextUtils.isEmpty(addr_1)) {
                        addr_1 = "";
                    }
                } else {
                    addr_1 = street;
                }
            }

            zip = viewModel.mAddress.getPostalCode();
        }else if(viewModel.mRegeocodeAddress!=null){
            //获取国家信息，判断国家是否有国际码

            country_name = viewModel.mRegeocodeAddress.getCountry();
            province = viewModel.mRegeocodeAddress.getProvince();
            if(!TextUtils.isEmpty(viewModel.mRegeocodeAddress.getCountryCode())){
                viewModel.extralCountryCode=viewModel.mRegeocodeAddress.getCountryCode();
            }
            isContryCodeOk = checkCoountryNameHasCode(country_name, viewModel.extralCountryCode);
            city = viewModel.mRegeocodeAddress.getCity();
             // For this source the township becomes the first address line and the ad code fills
             // the zip field; a null township becomes an empty string.
             String addr_1_temp = viewModel.mRegeocodeAddress.getTownship();
            if(TextUtils.isEmpty(addr_1_temp)||addr_1_temp==null){
                addr_1_temp="";
            }
             addr_1= addr_1_temp;
            zip = viewModel.mRegeocodeAddress.getAdCode();


        }else{
            // Without any geocoded address nothing is prefilled and the country fields stay
            // editable.
            isContryCodeOk=false;
        }
        // Empty values leave the corresponding field untouched.
        if(!TextUtils.isEmpty(city)){
            cityEt.setText(city);
        }
        if(!TextUtils.isEmpty(addr_1)){
            binding.addInputAddr1Et.setText(addr_1);
        }
        if(!TextUtils.isEmpty(zip)){
            binding.addInputZipEt.setText(zip);
        }
        LogUtils. iTag(TAG,"initView  ,isContryCodeOk="+isContryCodeOk+",isGettingContryFromMap="+viewModel.isGettingContryFromMap+",country_name="+country_name);

        //判断country的code是否合法，合法时锁定国家、省份和城市的输入
        viewModel.isContryCodeOk=isContryCodeOk;
        // A matched country locks country, province and city so they keep the geocoded values. The
        // field shows the bundled spelling stored in viewModel.countryName rather than the
        // geocoder's.
        if(viewModel.isContryCodeOk){
            countryEt.setEnabled(false);
            provinceEt.setEnabled(false);
            cityEt.setEnabled(false);
            viewModel.isGettingContryFromMap=true;

            //地址填充
            setContryEditName(viewModel.countryName);
          }else{
            // An unmatched country keeps all three fields editable. A non-empty geocoded name is
            // still shown as given, and isGettingContryFromMap records whether the country came
            // from the map.
            countryEt.setEnabled(true);
            provinceEt.setEnabled(true);
            cityEt.setEnabled(true);
            if(!TextUtils.isEmpty(country_name)){
                setContryEditName(country_name);
                viewModel.isGettingContryFromMap=true;
          }else{

                viewModel.isGettingContryFromMap=false;
            }

            viewModel.fillCountry(null,null); }

        // A province from the map sets isGettingProvineFromMap, which stops initProvince from
        // overwriting it later. With neither province nor country, the province field is cleared
        // and loses its dropdown.
        if(!TextUtils.isEmpty(province)){
            setPrivateEditName(province);
            viewModel.isGettingProvineFromMap=true;
          }else{
            viewModel.isGettingProvineFromMap=false;
            if(TextUtils.isEmpty(country_name)){
                setPrivateEditName("");
                provinceEt.setAdapter(null);
             }


         }


        countryEt.setHint(getString(R.string.main_family_add_country));
        // Only name, country and province are required; city, street and zip may be empty. The
        // first empty field, checked in that order, decides the message shown.
        addBtn.setOnClickListener(v -> {

            String[] countryName = getResources().getStringArray(R.array.country_name_list);

            LogUtils. iTag(TAG,"addBtn Click  countryEtContent:"+ viewModel.countryEtContent.getValue()+",countryEt："+countryEt.getText().toString()
            +",name="+nameEt.getText().toString());

            if (nameEt.getText().toString().isEmpty()) {
                getHelper().showMessage(R.string.main_family_add_name_empty);
            } else if (countryEt.getText().toString().isEmpty()) {
                getHelper().showMessage(R.string.main_family_add_country_empty);
            } else if (provinceEt.getText().toString().isEmpty()) {
                getHelper().showMessage(R.string.main_family_add_province_empty);
            } else {
                addFamily();
            }

        });
        // City, street and zip get only the shared delete-icon handling; country and province get
        // their own watchers in initCountry and initProvince.
        iniShowDelBtn(nameEt, binding.locationInputNameDel);
        iniShowDelBtn(binding.addInputCityEt, binding.addInputCityEtDel);
        iniShowDelBtn(binding.addInputAddr1Et, binding.addInputAddr1EtDel);
        iniShowDelBtn(binding.addInputZipEt, binding.addInputZipEtDel);

        //初次进入显示逻辑判断
        checkDeleteVisible(countryEt, binding.ivLocalCountryDel);
        checkDeleteVisible(provinceEt, binding.locationInputProvinceDel);
        checkShowFinishBtnEnable();
    }

    /**
     * 监听添加位置的结果，成功后保存到本地数据库
     */
    private void initObsertFamilyResult() {
        // Acts only on a non-null result. The row takes the typed names from the fields but the
        // country code and lbs code from currLocal, matching what addFamily sent.
        viewModel.familyResultData
                .observe(
                        this,
                        result -> {
                            if (result != null) {
                                LocalInfo local = new LocalInfo();
                               local.setCountry_code(viewModel.currLocal.getCountry_code());

                                local.setProvince(provinceEt.getText().toString());
                                local.setCity(cityEt.getText().toString());
                                local.setAddr_1(addr1Et.getText().toString());
                                local.setZip_code(zipCodeEt.getText().toString());
                                local.setLocalName(nameEt.getText().toString());
                                local.setCountryName(countryEt.getText().toString());
                                local.setLbsCode(viewModel.currLocal.getLbsCode());
                                // Coordinates come from mAddress when it exists, otherwise from the
                                // stored location in edit mode, even if gpsMapLatLng was what
                                // addFamily sent.
                                if(viewModel.mAddress!=null){
                                    local.setLatitude(viewModel.mAddress.getLatitude());
                                    local.setLongitude(viewModel.mAddress.getLongitude());
                                }else if(viewModel.isModify&&viewModel.localInfo!=null){
                                    local.setLatitude(viewModel.localInfo.getLatitude());
                                    local.setLongitude(viewModel.localInfo.getLongitude());
                                }


                                // Edit mode keeps the existing row id and updates that row. A new
                                // location takes the location id and zone id returned by the
                                // server and is inserted.
                                if (viewModel.isModify) {
                                    local.setId(viewModel.localInfo.getId());
                                    new LocalDB(getApplication()).updateLocal(local);

                                } else {
                                    local.setId(result.getData().getLocation_id());
                                    local.setZoneId(result.getData().getZoneId());
                                    new LocalDB(getApplication()).addLocal(local);
                                }
                                // The screen closes only after the database write.
                                finish();
                            }
                        });

    }

    private void addFamily() {
        // Family is an inner class of FamilyJsonBean, so it is created through an outer instance.
        FamilyJsonBean fm=new FamilyJsonBean();
        FamilyJsonBean.Family family1=fm.new Family() ;
        family1.setToken(getHelper().getConfig("TOKEN"));
        family1.setName(nameEt.getText().toString());
        // The country code and lbs code come from currLocal, which the country and province
        // pickers keep up to date, not from the text fields.
        family1.setCountry_code(viewModel.currLocal.getCountry_code());
        family1.setProvince(provinceEt.getText().toString());
        family1.setCity(cityEt.getText().toString());
        family1.setAddr1(addr1Et.getText().toString());
        family1.setLbs_code(viewModel.currLocal.getLbsCode());
        family1.setZip_code(zipCodeEt.getText().toString());
        GeoInfo geo_info=new GeoInfo();
        // New locations prefer the map-picked point and fall back to the geocoded address; with
        // neither, geo_info is sent without coordinates set. Edits send the stored coordinates of
        // the location being changed.
        if(!viewModel.isModify){

            if(viewModel.gpsMapLatLng!=null){
                geo_info.setLatitude(viewModel.gpsMapLatLng.latitude);
                geo_info.setLongitude(viewModel.gpsMapLatLng.longitude);

            }else if(viewModel. mAddress!=null){
                geo_info.setLatitude(viewModel.mAddress.getLatitude());
                geo_info.setLongitude(viewModel.mAddress.getLongitude());

            }

        }else{
            if(viewModel.localInfo!=null){
                geo_info.setLatitude(viewModel.localInfo.getLatitude());
                geo_info.setLongitude(viewModel.localInfo.getLongitude());


            }

        }
        family1.setGeo_info(geo_info);


         // The outcome comes back through familyResultData, observed in initObsertFamilyResult.
         viewModel.addFamilyToServer(family1);

    }

    /**
     * 检查控件最右侧的红叉是否显示
     *
     * @param editText
     * @param deleteIv
     */
    private void checkDeleteVisible(EditText editText, ImageView deleteIv) {
        // The icon shows only while the field both has focus and holds text; a focused empty field
        // and an unfocused filled one both hide it.
        if ((editText.hasFocus()) && (!TextUtils.isEmpty(editText.getText().toString()))) {
            deleteIv.setVisibility(View.VISIBLE);
        } else {
            deleteIv.setVisibility(View.GONE);
        }
    }

    /**
     * 设置控件是否可以获取焦点
     * @param show
     * @param view
     */
    private void inputState(boolean show, View view) {
         if (show) {
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
           } else {
            view.setFocusable(false);
            view.setFocusableInTouchMode(false);

        }

    }

    /**
     * 根据名称、国家和省份是否已填写，更新完成按钮的可用状态
     */
     private void checkShowFinishBtnEnable() {

         // The enabled flag and text color change only on a transition, so the repeated calls from
         // text watchers leave an already correct button alone.
         if (!TextUtils.isEmpty(nameEt.getText().toString()) && !TextUtils.isEmpty(provinceEt.getText().toString()) &&
                 !TextUtils.isEmpty(countryEt.getText().toString())) {
            if (!addBtn.isEnabled()) {
                addBtn.setEnabled(true);
                addBtn.setTextColor(getColor(R.color.theme_text_color));
            }
             LogUtils.dTag(TAG,"checkShowFinishBtnEnable  addBtn.setEnabled(true)" );
        } else {
            if (addBtn.isEnabled()) {
                addBtn.setEnabled(false);
                addBtn.setTextColor(getColor(R.color.add_btn_text_check_wifi_no));
            }
             LogUtils.dTag(TAG,"checkShowFinishBtnEnable  addBtn.setEnabled(false)" );
         }
    }

    /**
     * 输入内容或焦点变化时，显示或隐藏删除按钮
     *
     * @param et
     * @param deleteIv
     */

    private void iniShowDelBtn(EditText et, ImageView deleteIv) {
        // Each keystroke re-evaluates the delete icon. The focus listener below shows it on focus
        // gain only if there is text, and always hides it on focus loss.
        et.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        checkDeleteVisible(et, deleteIv);
                        if ((et == nameEt)||(et==provinceEt)) {//如果编辑的是名称，实时改变next按钮
                            checkShowFinishBtnEnable();
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
        et.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            if (!TextUtils.isEmpty(et.getText())) {
                                deleteIv.setVisibility(View.VISIBLE);
                            }
                        } else {
                            deleteIv.setVisibility(View.GONE);
                        }
                    }
                });
        // Sets the icon for any text already present before the first change.
        checkDeleteVisible(et, deleteIv);
    }

    /**
     * isInit false builds the division adapter without preselecting, so existing or map-supplied
     * text is kept.
     */
    private void initProvince() {
        //填充画面的信息
        initProvinceList( viewModel.currLocal, false);
        // Chooses what to show from currLocal: its division first, then its province if a division
        // adapter exists, otherwise an empty field with no dropdown. Text that came from the map
        // is not replaced in any branch.
        if(viewModel.currLocal.getDivision()!=null){
            if(!viewModel.isGettingProvineFromMap)
                setPrivateEditName(viewModel.currLocal.getDivision());
            chioceProvince=viewModel.currLocal.getDivision();
            provinceEt.setAdapter(divisionsAdapter);
        }else if(viewModel.currLocal.getProvince()!=null&&divisionsAdapter!=null){
            if(!viewModel.isGettingProvineFromMap)
                setPrivateEditName(viewModel.currLocal.getProvince());
             provinceEt.setAdapter(divisionsAdapter);
        }else{
            if(!viewModel.isGettingProvineFromMap)
               setPrivateEditName("");
            provinceEt.setAdapter(null);
        }
        LogUtils. iTag(TAG,"initProvince set provinceEt="+provinceEt.getText()+",chioceProvince="+chioceProvince+",provinceRegion="+viewModel.provinceRegion);
        // Maps the chosen label back to its record by looking it up in the current country's name
        // list, then copies that record's lbs code into currLocal. chioceProvince takes the
        // division field for 2D and 9C and the province field for E2. This relies on each name
        // list sharing its order with its record list.
        provinceEt.setOnItemClickListener((parent,view,position,id) -> {
            String picked = String.valueOf(parent.getItemAtPosition(position));
            if (viewModel.currLocal.getCountry_code().equals("2D")) {
                int index = viewModel.divisionsNameListCn.indexOf(picked);
                viewModel.currLocal.setLbsCode(viewModel.divisionsListCn.get(index).getLbsCode());
                chioceProvince = viewModel.divisionsListCn.get(index).getDivision();
            } else if (viewModel.currLocal.getCountry_code().equals("E2")) {
                int index = viewModel.divisionsNameListUs.indexOf(picked);
                viewModel.currLocal.setLbsCode(viewModel.divisionsListUs.get(index).getLbsCode());
                chioceProvince = viewModel.divisionsListUs.get(index).getProvince();
            } else if (viewModel.currLocal.getCountry_code().equals("9C")) {
                int index = viewModel.divisionsNameListNg.indexOf(picked);
                viewModel.currLocal.setLbsCode(viewModel.divisionsListNg.get(index).getLbsCode());
                chioceProvince = viewModel.divisionsListNg.get(index).getDivision();
            }

        });

        // On focus gain the adapter is refiltered with the current text and the dropdown opened.
        // On focus loss, for countries with division lists, text that is not an exact
        // case-insensitive division name is cleared.
        provinceEt.setOnFocusChangeListener(
                (view, hasFocus) -> {

                    String input = provinceEt.getText().toString();
                    if (hasFocus) {
                        if(divisionsAdapter!=null){
                            divisionsAdapter.getFilter().filter(input);
                            provinceEt.showDropDown();

                        }
                    } else {
                        if (checkShowPrivatePop() && (!isProvinceCountry(input)&&!TextUtils.isEmpty(input)) ) {

                            setPrivateEditName("");//输入的省份不在列表中时清空
                         }
                    }
                    if ((hasFocus) && (!TextUtils.isEmpty(provinceEt.getText().toString()))) {
                        binding.locationInputProvinceDel.setVisibility(View.VISIBLE);
                    } else {
                        binding.locationInputProvinceDel.setVisibility(View.GONE);
                    }
                });

        // Every change refilters the division list and refreshes the button and delete icon, so
        // the dropdown tracks what is typed.
        provinceEt.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (((provinceEt).hasFocus()) && (!TextUtils.isEmpty(s.toString()))) {
                            binding.locationInputProvinceDel.setVisibility(View.VISIBLE);
                        } else {
                            binding.locationInputProvinceDel.setVisibility(View.GONE);
                        }

                        checkShowFinishBtnEnable();
                        if (divisionsAdapter != null) {
                            divisionsAdapter.getFilter().filter(s);
                        }

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
        checkShowFinishBtnEnable();
        checkDeleteVisible(provinceEt, binding.locationInputProvinceDel);
    }

    /**
     * Exact case-insensitive match against the full division name list: "north" matches "North"
     * but "Nor" does not. An empty list always gives false.
     */
    private boolean isProvinceCountry(String input) {
        if(viewModel.provinceNameList.isEmpty()){
            return false;
        }
        for (String coutry : viewModel.provinceNameList) {
            if (coutry.equalsIgnoreCase(input)) {
                return true;
            }
        }

        return false;


    }

    private boolean checkShowPrivatePop() {
        return (viewModel.currLocal!=null&&viewModel.currLocal.getCountry_code().equals("2D") || viewModel.currLocal.getCountry_code().equals("E2")
                || viewModel.currLocal.getCountry_code().equals("9C"));

    }

    private boolean isPrivateContace(String input) {
        boolean isPrivate = false;
        for (String coutry : viewModel.provinceNameList) {
            if (coutry.toLowerCase().contains(input)) {
                isPrivate = true;
                break;
            }
        }
        return isPrivate;
    }

    private void showDivisionsDialog(String input) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_area, null);
        mProvincePopWindow =
                new PopupWindow(
                        contentView,
                        (int) getResources().getDimension(R.dimen.dp_600),
                        (int) getResources().getDimension(R.dimen.dp_600),
                        true);
        mProvincePopWindow.setContentView(contentView);

        ListView lv = contentView.findViewById(R.id.family_lv);
        initProvinceList(viewModel.currLocal, false);
        lv.setOnItemClickListener(
                (parent, view, position, id) -> {
                    mProvincePopWindow.dismiss();
                    if (viewModel.currLocal.getCountry_code().equals("2D")) {
                        setPrivateEditName(viewModel.divisionsListCn.get(position).getProvince());
                        viewModel.currLocal.setLbsCode(
                                viewModel.divisionsListCn.get(position).getLbsCode());
                        chioceProvince =
                                viewModel.divisionsListCn.get(position).getProvince();
                    } else if (viewModel.currLocal.getCountry_code().equals("E2")) {
                        setPrivateEditName(viewModel.divisionsListUs.get(position).getProvince());
                        viewModel.currLocal.setLbsCode(
                                viewModel.divisionsListUs.get(position).getLbsCode());
                        chioceProvince =
                                viewModel.divisionsListUs.get(position).getProvince();
                    } else if (viewModel.currLocal.getCountry_code().equals("9C")) {
                        setPrivateEditName(viewModel.divisionsListNg.get(position).getProvince());
                        viewModel.currLocal.setLbsCode(
                                viewModel.divisionsListNg.get(position).getLbsCode());
                        chioceProvince =
                                viewModel.divisionsListNg.get(position).getProvince();
                    }
                });
        if(divisionsAdapter==null){
            return;
        }
        lv.setAdapter(divisionsAdapter);
        if (input != null) {
            divisionsAdapter.getFilter().filter(input);
            divisionsAdapter.notifyDataSetChanged();
        }

        mProvincePopWindow.showAsDropDown(provinceEt);
    }

    /**
     * @param currLocal
     * @param isInit 是否默认选中列表中的第一个省份
     */
    private void initProvinceList(LocalInfo currLocal, boolean isInit) {
        // Returns without touching the adapter or provinceNameList when there is no country code
        // or the code has no division list, so the previous division adapter remains.
        List<String> privateList = new ArrayList<>();
        if (currLocal==null||currLocal.getCountry_code()==null) {
             return;
        }
        if (currLocal.getCountry_code().equals("2D")) {
            privateList.addAll(viewModel.divisionsNameListCn);
            // With isInit, the first division is preselected: its name goes into the field and the
            // lbs code of record 0 into currLocal. This assumes the name and record lists share
            // order.
            if(isInit){
                setPrivateEditName(privateList.get(0));
                int lbCode = viewModel.divisionsListCn.get(0).getLbsCode();
                viewModel.currLocal.setLbsCode(lbCode);
                chioceProvince=privateList.get(0);
            }

        } else if (currLocal.getCountry_code().equals("E2")) {
            privateList.addAll(viewModel.divisionsNameListUs);
            if(isInit){
                setPrivateEditName(privateList.get(0));
                int lbCode = viewModel.divisionsListUs.get(0).getLbsCode();
                viewModel.currLocal.setLbsCode(lbCode);
                chioceProvince=privateList.get(0);

            }

        } else if (currLocal.getCountry_code().equals("9C")) {
            privateList.addAll(viewModel.divisionsNameListNg);
            if(isInit){
                setPrivateEditName(privateList.get(0));
                int lbCode = viewModel.divisionsListNg.get(0).getLbsCode();
                viewModel.currLocal.setLbsCode(lbCode);
                chioceProvince=privateList.get(0);

            }

        } else {
            return;
        }
        // provinceNameList keeps the full set for filtering and isProvinceCountry. The adapter
        // works on its own copy, privateList, which each filter pass clears and refills.
        viewModel.provinceNameList.clear();
        viewModel.provinceNameList.addAll(privateList);
         divisionsAdapter =
                new ArrayAdapter<String>(this, R.layout.item_dropdown_dark, android.R.id.text1, privateList) {
                    @Override
                    public Filter getFilter() {
                        // performFiltering runs on the Filter's worker thread, hence the lock on
                        // provinceNameList. Empty text returns every name; otherwise names
                        // containing the text case-insensitively are kept, e.g. "an" keeps "Alpha
                        // Land".
                        return new Filter() {
                            @Override
                            public FilterResults performFiltering(CharSequence constraint) {
                                FilterResults results = new FilterResults();
                                final List<String> list = new ArrayList<>();
                                try {
                                    if ((constraint == null || constraint.length() == 0)) {
                                        // No filter implemented we return all the list
                                        synchronized (viewModel.provinceNameList) {
                                            list.addAll(
                                                    viewModel.provinceNameList);
                                        }
                                    } else {
                                        String searchStr = constraint.toString().toLowerCase();
                                        synchronized (viewModel.provinceNameList) {
                                            for (String item : viewModel.provinceNameList) {
                                                if (item.toLowerCase().contains(searchStr)) {
                                                    list.add(item);
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                results.values = list;
                                results.count = list.size();
                                return results;
                            }
                            @Override
                            public void publishResults(CharSequence constraint, FilterResults results)
                            {
                                // clear and addAll rewrite the adapter's own list; the full list
                                // survives in provinceNameList for the next pass.
                                clear();
                                if (results != null) {
                                    List<String> searchList = (List<String>) results.values;
                                    if (searchList != null) {
                                        addAll(searchList);
                                    }
                                }
                                divisionsAdapter.notifyDataSetChanged();
                            }
                        };
                    }
                };
         // An empty division list leaves the field with no dropdown at all.
         if(viewModel.provinceNameList.size()>0){
             provinceEt.setAdapter(divisionsAdapter);
         }else{
             provinceEt.setAdapter(null);
         }
        // A preselected division may complete the required fields, so the button state is
        // refreshed.
        if (isInit) {
            checkShowFinishBtnEnable();
        }
    }

    @Override
    public void onPause() {
        // The sound player is released on every pause and onStart plays the entry sound again, so
        // each return to the screen replays it.
        SoundPoolUtil.getInstance().releasePlayer();
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        SoundPoolUtil.getInstance().play(this, SoundPoolUtil.SOUND_add28_enter_home_location);
    }

    /**
     * 初始化国家列表，服务器返回的列表为空时使用本地的国家列表
     */
    private void initCountry() {

         // Server country names are used when the view model has any, otherwise the bundled array.
         // isLocalData records which source applies, because item clicks resolve codes differently
         // for each.
         List<String> countrys=new ArrayList<>();
         viewModel.countryList.clear();
        if (viewModel.countryNameList.isEmpty()) {
            //需要从本地获取

             countrys = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.country_name_list)));
            viewModel.isLocalData =true;
        } else {
            countrys = viewModel.countryNameList;
            viewModel.isLocalData = false;

        }
        // countryList is rebuilt from the chosen source on each call, so it matches the adapter's
        // starting contents and stays whole while the adapter's list is filtered.
        viewModel.countryList.addAll(countrys);

        countryAdapter = new ArrayAdapter<String>(this, R.layout.item_dropdown_dark, android.R.id.text1, countrys) {
            @Override
            public Filter getFilter() {
                return new Filter() {
                    // Empty text returns all countries. Otherwise a case-insensitive substring
                    // match is used, so "ra" keeps any name containing "Ra" or "ra".
                    @Override
                    public FilterResults performFiltering(CharSequence constraint) {
                        FilterResults results = new FilterResults();
                        final List<String> list = new ArrayList<>();
                        if ((constraint == null || constraint.length() == 0)) {
                            // No filter implemented we return all the list
                            list.addAll(
                                    viewModel.countryList);

                        } else {
                            String searchStr = constraint.toString().toLowerCase();
                            for (String item : viewModel.countryList) {
                                if (item.toLowerCase().contains(searchStr)) {
                                    list.add(item);
                                }
                            }
                        }
                        results.values = list;
                        results.count = list.size();
                        return results;
                    }
                    @Override
                    public void publishResults(CharSequence constraint, FilterResults results)
                    {
                        clear();
                         if (results != null) {
                            List<String> searchList = (List<String>) results.values;
                            if (searchList != null) {
                                addAll(searchList);
                            }
                        }
                        if(countryEt.isPopupShowing()){
                            notifyDataSetChanged();//如果界面在显示才提示更新，防止一开始就进行判断
                        }
                    }
                };
            }
        };
        if(viewModel.isGettingContryFromMap){
            setContryEditName(viewModel.countryName);
         }else{
            setContryEditName(viewModel.countryName);
        }
        LogUtils.dTag(TAG,"init Country countryName:"+viewModel.countryName+",isLocalData:"+viewModel.isLocalData
                +",countryEt ="+countryEt .getText().toString()+
                "，isGettingContryFromMap="+viewModel.isGettingContryFromMap);
        countryEt.setAdapter(countryAdapter);
        checkDeleteVisible(countryEt,  binding.ivLocalCountryDel);//初始化红叉

          // Focus gain refilters with the current text and opens the dropdown. On focus loss,
          // non-empty text that is not an exact case-insensitive country name is replaced by
          // viewModel.countryName, so free text does not stay in the field.
          countryEt.setOnFocusChangeListener((v,hasFocus)->{
            String input = countryEt.getText().toString();
             if (hasFocus) {
                countryAdapter.getFilter().filter(input);
                countryEt.showDropDown();
            } else {
                boolean isCountry = isValidCountry(input);
                LogUtils.dTag(TAG, "countryEt FocusChange input ="+input+", isEnabled="+countryEt.isEnabled()+",isValid="+isCountry);
                if (!isCountry && !TextUtils.isEmpty(input)) {
                    setContryEditName(viewModel.countryName);
                  }
            }
            if ((hasFocus) && (!TextUtils.isEmpty(countryEt.getText().toString()))) {
                binding.ivLocalCountryDel.setVisibility(View.VISIBLE);
            } else {
                binding.ivLocalCountryDel.setVisibility(View.GONE);
            }
        });
        // Every change refreshes the delete icon, refilters the list and re-checks the add button.
        countryEt.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        if (((countryEt).hasFocus()) && (!TextUtils.isEmpty(s.toString()))) {
                            binding.ivLocalCountryDel.setVisibility(View.VISIBLE);
                        } else {
                            binding.ivLocalCountryDel.setVisibility(View.GONE);
                        }
                        countryAdapter.getFilter().filter(s);//又开始触发过滤
                        checkShowFinishBtnEnable();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if(TextUtils.isEmpty(s.toString())){
                            LogUtils.iTag(TAG,"countryEt afterTextChanged s.toString()="+s.toString()+
                                    ",provinceEt.setAdapter(null)");
                            //countryEt 清空时，同时清空provinceEt的名称
                            setPrivateEditName("");

                            provinceEt.setAdapter(null);
                         }
                    }
                });
        countryEt.setOnItemClickListener((parent, view, position, id) -> {

            // Ignores positions beyond the filtered adapter's current count.
            if(position<countryAdapter.getCount()){
                String countryName= countryAdapter.getItem(position);
                // The clicked label is mapped to its index in the full list by
                // getIndexFromCountryName, then resolved against the source that isLocalData
                // names.
                int index= viewModel.getIndexFromCountryName(countryName);
                // Bundled data: the resource code at that index is looked up again, and the first
                // matching position i gives lbs code i+1 and a country code equal to i+1 in
                // upper-case hex. For example, i=9 gives lbs code 10 and code "A"; i=30 gives 31
                // and "1F".
                if (viewModel.isLocalData) {
                    String[] country_codes = getResources().getStringArray(R.array.country_code_list);
                    viewModel.countryCode = country_codes[index];
                    for (int i = 0; i < country_codes.length; i++) {
                        if (viewModel.countryCode.equals(country_codes[i])) {
                            viewModel.countryName = viewModel.countryList.get(i);
                            viewModel.currLocal.setCountryName(viewModel.countryName);
                            viewModel.currLocal.setLbsCode(i + 1);
                            viewModel.currLocal.setCountry_code(Integer.toHexString(i + 1).toUpperCase());
                            setContryEditName(viewModel.countryName);
                            LogUtils.iTag(TAG,String.format("country=%s,LbsCode=%s,Country_code=%s" , viewModel.countryName, viewModel.currLocal.getLbsCode(),
                                    viewModel.currLocal.getCountry_code()));
                            if ((viewModel.currLocal.getCountry_code().equals("E2") || viewModel.currLocal.getCountry_code().equals("2D") || viewModel.currLocal.getCountry_code().equals("9C"))) {

                            }
                            break;
                        }
                    }
                } else {
                    // Server data: the matching LocalInfo supplies codes and name directly. A
                    // country with a division list preselects its first division; any other clears
                    // the province field.
                    LocalInfo currLocal = viewModel.countryInfoList.get(index);
                    LogUtils.iTag(TAG,"position="+position+",index="+index+",getCountry_code:"+currLocal.getCountry_code()+",name="+currLocal.getCountryName());
                    viewModel.currLocal.setLbsCode(currLocal.getLbsCode());
                    viewModel.currLocal.setCountry_code(currLocal.getCountry_code());
                    viewModel.currLocal.setCountryName(currLocal.getCountryName());
                    setContryEditName(currLocal.getCountryName());

                    if ((currLocal.getCountry_code().equals("2D") || currLocal.getCountry_code().equals("E2") || currLocal.getCountry_code().equals("9C"))) {
                        initProvinceList(currLocal, true);
                    } else {
                        setPrivateEditName("");

                        viewModel.currLocal.setLbsCode(currLocal.getLbsCode());
                    }
                }
                // Attaches the division adapter to the province field only when the chosen country
                // has a division list, otherwise removes the dropdown.
                if (viewModel.currLocal != null && viewModel.localCode != null) {
                     if (checkShowPrivatePop()) {
                        if(divisionsAdapter!=null){
                            provinceEt.setAdapter(divisionsAdapter);
                        } else {
                            provinceEt.setAdapter(null);
                        }

                    } else {

                        provinceEt.setAdapter(null);

                    }
                }
            }

        });

    }
    /**
     * Exact case-insensitive match against countryList; an empty list means no input is valid.
     */
    private boolean isValidCountry(String input) {
        if(viewModel.countryList.isEmpty()){
            return false;
        }
        for (String coutry : viewModel.countryList) {
            if (coutry.equalsIgnoreCase(input)) {
                return true;
            }
        }

        return false;


    }

    /**
     * 获取当前的国家码
     * 检测国家码或接口返回的name是否存在匹配的国家
     * 如果存在匹配国家则更新currLocal并返回true
     * @param country_name 接口返回的name （输入角标控制）
     * @param countryCode 国家码
     */

    public boolean checkCoountryNameHasCode(String country_name,String countryCode) {
        // Returns false at once when both inputs are null.
        if (country_name==null&&countryCode==null) {

            return false;
        } else {
            String[] country_code_array = getApplication().getResources().getStringArray(R.array.country_code_list);//code 数组
            String[] country_name_array = getApplication().getResources().getStringArray(R.array.country_name_list);//name 数组

            // The code is tried first, matched case-insensitively against the bundled code array.
            // The name array is taken as parallel, so the same index gives the country name.
            if(countryCode!=null){
                for(int i=0;i<country_code_array.length;i++){
                    if(countryCode.equalsIgnoreCase(country_code_array[i])){
                        viewModel.countryName=country_name_array[i];
                        viewModel.currLocal.setCountryName(viewModel.countryName);
                        viewModel.currLocal.setLbsCode(i + 1);
                        // The lbs code is the array position plus one and the country code its
                        // upper-case hex, e.g. index 15 gives lbs code 16 and code "10".
                        viewModel.currLocal.setCountry_code(Integer.toHexString(i + 1).toUpperCase());
                        return  true;
                    }
                }
            }
            // Without a code match the name is tried: the first bundled name that contains the
            // given name wins, so a partial name can match an earlier, longer entry.
            if(country_name!=null){
                for(int i=0;i<country_name_array.length;i++){
                    if(country_name_array[i].contains(country_name)||country_name_array[i].equalsIgnoreCase(country_name)){
                        viewModel.countryName=country_name_array[i];
                        viewModel.currLocal.setCountryName(viewModel.countryName);
                        viewModel.currLocal.setLbsCode(i + 1);
                        viewModel.currLocal.setCountry_code(Integer.toHexString(i + 1).toUpperCase());
                        LogUtils. iTag(TAG,"checkCoountryNameHasCode country_Name："+country_name+"，getCountryCode="+ country_code_array[i]);
                        return  true;

                    }
                }
            }
        }
        return  false;


    }


    /**
     * Clearing the country through setContryEditName re-enables a locked field and, through the
     * country watcher, empties the province. The dropdown is then opened to pick again.
     */
    public void onClickDeleteName(View view) {
        if (view == binding.locationInputNameDel) {
            nameEt.setText("");
        } else if (view == binding.locationInputProvinceDel) {
            // Province clearing also re-enables the field, since a matched map country leaves it
            // disabled.
            binding.addInputProvinceEt.setText("");
            binding.addInputProvinceEt.setEnabled(true);
        }
        else if (view ==  binding.ivLocalCountryDel) {
            setContryEditName("");
            countryEt.showDropDown();
        }
        else if (view ==  binding.addInputCityEtDel) {
            binding.addInputCityEt.setText("");
        }
        else if (view ==  binding.addInputAddr1EtDel) {
            binding.addInputAddr1Et.setText("");
        }
        else if (view ==  binding.addInputZipEtDel) {
            binding.addInputZipEt.setText("");
        }
    }



    @Override
    public void onResume() {
        super.onResume();
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * An empty name re-enables the country field so a country locked from the map can be picked
     * again; a non-empty one leaves the enabled state as it is. setText fires the country watcher
     * once it is attached, which refilters and refreshes the button.
     */
    private void setContryEditName(String name) {

        if(TextUtils.isEmpty(name)){
            countryEt.setEnabled(true);
        }
        LogUtils.dTag(TAG,"setContryEditName ="+name +",countryEt isEnabled="
                +countryEt.isEnabled());
        countryEt .setText(name);


    }

    /**
     * Follows the same rule as setContryEditName for the province field: clearing always
     * re-enables it, and setText fires any attached province watcher.
     */
    private void setPrivateEditName(String name) {
        provinceEt .setText(name);
        if(TextUtils.isEmpty(name)){
            provinceEt.setEnabled(true);
        }


    }
}
