/*
 * Lets the user pick a vehicle brand from an alphabetised list with a letter side bar and a text
 * filter, then returns the choice. The presenter, given the intent's type, delivers brands to
 * onBrandListLoaded. That method fills allList (the fixed source) and displayList (the adapter's
 * list) and builds the side-bar letters. Typing refilters allList into displayList. Choosing a
 * side-bar letter either restores the full list or sorts displayList and scrolls to that letter.
 * Tapping a row stamps the type on the bean, returns it as JSON with result code 400 and finishes.
 */
package com.jallalor.mds.cbz;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallalor.mds.adapter.IndexedVehicleAdapter;
import com.jallalor.mds.base.BaseActivity;
import com.jallalor.mds.cbz.bind.BindPresenter;
import com.jallalor.mds.cbz.bind.BindVehicleView;
import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.sdk.common.util.log.LogUtils;
import com.jallalor.mds.sdk.config.storage.ToastUtils;
import com.jallalor.mds.sdk.httpbean.BindVehicleBean;
import com.jallalor.mds.sdk.httpbean.CarInfoBeanRsp;
import com.jallalor.mds.sdk.httpbean.VehicleBean;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.pinyin.PinyinConverter;
import com.jallalor.mds.sdk.pinyin.SideBarIndexHelper;
import com.jallalor.mds.sdk.recyclerview.BaseRecyclerAdapter;
import com.jallalor.mds.sort.WaveSideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VehicleListActivity extends BaseActivity implements BindVehicleView {

    private WaveSideBar                 sideBar;
    private BindPresenter               presenter;
    private IndexedVehicleAdapter adapter;
    private EditText                    searchEdit;
    private List<VehicleBean>           displayList;
    private List<VehicleBean>           allList;
    private RecyclerView                recyclerView;
    private int                         type;

    private void initSideBar() {
        sideBar = findViewById(R.id.sidrbar);
        // Called here without items; onBrandListLoaded later sets the index from the loaded
        // brands.
        sideBar.setIndexItems();
        sideBar.setOnSelectIndexItemListener(
                new WaveSideBar.OnIndexSelectListener() {
                    @Override
                    public void onSelectIndexItem(
                            String letter,
                            boolean reset) {
                        // 根据index 获取可以上滑到的项
                        scrollToLetter(letter, reset);
                    }
                });
    }

    /**
     * 生成index
     */
    public static List<VehicleBean> setFirstLetters(List<VehicleBean> beans) {
        // Converts each bean's pinyin and keeps the upper-cased first character when it is A–Z;
        // any other character or an empty result becomes "#". For example, a converted value
        // starting with "b" gives "B" and one starting with a digit gives "#". Beans are changed
        // in place and the same list is returned.
        PinyinConverter converter = PinyinConverter.getInstance();
        for (int index = 0; index < beans.size(); index++) {
            String unifiedLetter = converter.convert(beans.get(index).getPinyin());
            if (!"".equals(unifiedLetter)) {
                String firstLetter = unifiedLetter.substring(0, 1).toUpperCase();
                if (firstLetter.matches("[A-Z]")) {
                    beans.get(index).setFirstLetter(firstLetter.toUpperCase());
                } else {
                    beans.get(index).setFirstLetter("#");
                }
            } else {
                beans.get(index).setFirstLetter("#");
            }
        }
        return beans;
    }

    @Override
    public void initData() {
        // Defaults to 1 when the extra is absent; forwarded to the presenter and stamped on the
        // chosen bean.
        type = getIntent().getExtras().getInt("type", 1);
        allList = new ArrayList<>();
        displayList = new ArrayList<>();
        // The adapter holds displayList itself, so every refresh clears and refills that list
        // rather than replacing it.
        adapter = new IndexedVehicleAdapter(this, displayList);
        recyclerView = findViewById(R.id.rv_vehicle_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        searchEdit = findViewById(R.id.et_search_vehicle);
        presenter = new BindPresenter(this, this);
        presenter.setVehicleType(type);
        adapter.setItemEventListener(new BaseRecyclerAdapter.OnItemEventListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // position indexes displayList, the list currently shown, whether it is filtered
                // or sorted.
                VehicleBean bean = displayList.get(position);
                bean.setType(type);
                Intent intent = new Intent();
                intent.putExtra("VehicleBean", GsonUtils.toJsonStr(bean));
                // The caller reads result code 400 and the bean's JSON under "VehicleBean".
                setResult(400, intent);
                finish();
            }

            @Override
            public boolean onItemLongClick(View itemView, int position) {
                return false;
            }
        });
        initSideBar();
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(
                    CharSequence s,
                    int start,
                    int count,
                    int after) {
            }

            @Override
            public void onTextChanged(
                    CharSequence s,
                    int start,
                    int before,
                    int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit refilters from allList, so deleting characters widens the results
                // again.
                String inputStr = s.toString();
                filterVehicles(inputStr);
            }
        });
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_vehicle_list);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTitleView.setTitle(getString(R.string.str_select_brand), 0);
    }

    @Override
    public void onBrandListLoaded(List<VehicleBean> brand) {
        LogUtils.log("VehicleListActivity", "getBrandListSuccess" + brand.size());
        ArrayList<String> letters = new ArrayList<>();
        for (VehicleBean bean : brand) {
            String pinyin = bean.getPinyin();
            if (!TextUtils.isEmpty(pinyin)) {
                // The letter comes straight from the pinyin without PinyinConverter, and a missing
                // pinyin gives "Z" rather than "#"; later setFirstLetters calls overwrite these
                // values.
                String firstLetter = pinyin.substring(0, 1).toUpperCase();
                // letters keeps first-appearance order with duplicates dropped; SideBarIndexHelper
                // builds the index array from it.
                if (!letters.contains(firstLetter)) {
                    letters.add(firstLetter);
                }
                bean.setFirstLetter(firstLetter);
            } else {
                bean.setFirstLetter("Z");
            }
        }
        String[] items = SideBarIndexHelper.buildIndexArray(letters);
        sideBar.setIndexItems(items);
        // Both lists hold the same bean objects, so setFirstLetters on one also changes the
        // letters seen through the other.
        allList.addAll(brand);
        displayList.addAll(brand);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBindVehicleList(
            int type,
            List<BindVehicleBean> bindList) {

    }

    @Override
    public void onCarInfoLoaded(List<CarInfoBeanRsp.CarInfoBean> infoBean) {

    }

    @Override
    public void onUnbindSuccess() {

    }

    @Override
    public void onBindVehicle(BindVehicleBean bindVehicleBean) {

    }

    @Override
    public void onBindFailure(String msg) {

    }

    @Override
    public void onCarInfoFailure(String msg) {

    }

    public void filterVehicles(String filter) {
        List<VehicleBean> newFiltered = new ArrayList<>();
        // An empty filter restores every loaded brand.
        if (TextUtils.isEmpty(filter)) {
            newFiltered.addAll(allList);
        } else {
            for (VehicleBean bean : allList) {
                String newCn = bean.getNewCn();
                // A plain case-sensitive substring match on getNewCn; a brand without it never
                // matches a non-empty filter.
                if (!TextUtils.isEmpty(newCn) && newCn.contains(filter)) {
                    newFiltered.add(bean);
                }
            }
        }
        displayList.clear();
        // Letters are recomputed so the adapter's section lookup sees current values; the filtered
        // list is not sorted here.
        displayList.addAll(setFirstLetters(newFiltered));
        adapter.notifyDataSetChanged();
        // Returns to the top because the old scroll position may exceed the shorter filtered list.
        recyclerView.scrollToPosition(0);
    }

    @Override
    public void onError(String error) {
        ToastUtils.showToast(this, error);
    }

    protected void scrollToLetter(String letter, boolean reset) {
        // A reset drops any filter and shows allList in its stored order, while the search box
        // text stays as it was.
        if (reset) {
            displayList.clear();
            displayList.addAll(setFirstLetters(allList));
            adapter.notifyDataSetChanged();
            recyclerView.scrollToPosition(0);
        } else {
            int section;
            // Sorting first makes rows with the same letter contiguous for the section lookup.
            // Collections.sort is stable, so brands sharing a letter keep their earlier relative
            // order.
            Collections.sort(displayList, new FirstLetterComparator());
            adapter.notifyDataSetChanged();
            // Only the first character of the letter is used; -1 means no row has it, and the list
            // stays where it is.
            section = adapter.getPositionForSection(letter.charAt(0));
            if (section != -1) {
                recyclerView.scrollToPosition(section);
            }
        }
    }

    @Override
    public Dialog getHttpRequestProgress() {
        return null;
    }

    /**
     * Orders by first letter: equal letters tie, "@" sorts first, "#" sorts last, and the rest use
     * String compareTo, so "B", "#", "A" sorts to A, B, #.
     */
    private static class FirstLetterComparator implements Comparator<VehicleBean> {

        private FirstLetterComparator() {

        }

        @Override
        public int compare(VehicleBean lhs, VehicleBean rhs) {
            try {
                if (lhs.getFirstLetter().equals(rhs.getFirstLetter())) {
                    return 0;
                } else if (lhs.getFirstLetter().equals("@")
                        || rhs.getFirstLetter().equals("#")) {
                    return -1;
                } else if (lhs.getFirstLetter().equals("#")
                        || rhs.getFirstLetter().equals("@")) {
                    return 1;
                } else {
                    return lhs.getFirstLetter().compareTo(rhs.getFirstLetter());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return 0;
            }
        }
    }
}
