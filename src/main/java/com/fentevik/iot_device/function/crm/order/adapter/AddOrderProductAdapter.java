/*
 * Drives a RecyclerView list for adding products to an order, built from a flat list of items
 * where type 0 is a group title row, type 1 a product row and any other type a divider line. Title
 * rows switch every product sharing their pType between display and edit mode through setEditData.
 * In edit mode, price and quantity typed into a row go into scratch fields (local_price,
 * local_nums) and are copied into order_price and nums only when the title's complete action runs.
 * A per-row dialog edits name, brand, model, pn, count and price directly. The isDelete flag and
 * the loadNum counter let uncommitted scratch values survive the rebind that follows a delete.
 */
package com.fentevik.iot_device.function.crm.order.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.function.crm.order.bean.OrderDetailBean;
import com.fentevik.iot_device.utils.StringRes;
import com.fentevik.iot_device.utils.image.ImageLoader;
import com.fentevik.iot_device.view.ConfirmDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class AddOrderProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Stored by reference from the constructor or setLists and never copied, so every edit the
     * adapter makes to an item is visible to the caller's list.
     */
    private List<OrderDetailBean.DataBean.GoodListsBean.GoodsBean> lists;
    /**
     * Incremented once for each edit-mode product row bound, and reset to zero when it reaches
     * lists.size() - 2, which is also when isDelete is cleared.
     */
    private int loadNum;//系统默认输入 记录初始化 次数
    /**
     * May be null; each callback call below checks for null first.
     */
    private OnClickCompleteListener mOnClickCompleteListener;
    /**
     * 记录是否删除
     */
    private boolean isDelete;

    public AddOrderProductAdapter(Context context, List<OrderDetailBean.DataBean.GoodListsBean.GoodsBean> lists, OnClickCompleteListener mOnClickCompleteListener) {
        this.context = context;
        this.lists = lists;
        this.mOnClickCompleteListener = mOnClickCompleteListener;
    }

    public List<OrderDetailBean.DataBean.GoodListsBean.GoodsBean> getLists() {
        return lists;
    }

    /**
     * Swaps the backing reference and rebinds every row.
     */
    public void setLists(List<OrderDetailBean.DataBean.GoodListsBean.GoodsBean> lists) {
        this.lists = lists;
        notifyDataSetChanged();
    }

    /**
     * isClear true replaces the contents, while false appends. The backing list is created lazily,
     * and the passed list must be non-null.
     */
    public void addAll(boolean isClear, List<OrderDetailBean.DataBean.GoodListsBean.GoodsBean> lists) {
        if (this.lists == null)
            this.lists = new ArrayList<>();
        if (isClear)
            this.lists.clear();
        this.lists.addAll(lists);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Only 0 and 1 map to themselves; any other type value, for example 5, is treated as a
        // divider line (2).
        return lists.get(position).type == 0
                ? 0
                : lists.get(position).type == 1
                ? 1
                : 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder holder = null;
        // getItemViewType only returns 0, 1 or 2, so one of these cases always matches and the
        // holder is never returned as null.
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(context).inflate(R.layout.item_add_order_title, parent, false);
                holder = new TitleViewHolder(view);
                break;
            case 2:
                view = LayoutInflater.from(context).inflate(R.layout.item_line, parent, false);
                holder = new LineViewHolder(view);
                break;
            case 1:
                view = LayoutInflater.from(context).inflate(R.layout.item_add_order, parent, false);
                holder = new ContentViewHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        switch (getItemViewType(position)) {
            case 0:
                final TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
                if (!TextUtils.isEmpty(lists.get(position).title)) {
                    titleViewHolder.tv_type.setText(lists.get(position).title);
                } else {
                    titleViewHolder.tv_type.setText("");
                }
                // isEdit on the title item is set together with its products by setEditData, so
                // the header labels always match the mode of its group; the cancel label is
                // emptied outside edit mode.
                if (!lists.get(position).isEdit) {
                    titleViewHolder.tv_edit.setText(context.getResources().getString(R.string.delete));
                    titleViewHolder.tv_cancel.setText("");
                } else {
                    titleViewHolder.tv_edit.setText(context.getResources().getString(R.string.complete));
                    titleViewHolder.tv_cancel.setText(context.getResources().getString(R.string.cancle));
                }
                titleViewHolder.tv_edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is read when the click happens rather than captured at bind
                        // time, because rows may have moved since; a row being removed reports
                        // NO_POSITION and the click is ignored.
                        int pos = titleViewHolder.getAdapterPosition();
                        if (pos == RecyclerView.NO_POSITION) return;
                        // Entering edit mode passes type 0, so nothing is committed; only the flag
                        // flips for every item with this pType.
                        if (!lists.get(pos).isEdit) {
                            setEditData(!lists.get(pos).isEdit, lists.get(pos).pType, 0);
                            if (mOnClickCompleteListener != null) mOnClickCompleteListener.onEdit();
                        } else {
                            // Leaving edit mode with type 1 copies each item's local_price and
                            // local_nums into order_price and nums before notifying the listener.
                            setEditData(!lists.get(pos).isEdit, lists.get(pos).pType, 1);
                            if (mOnClickCompleteListener != null) mOnClickCompleteListener.onComplete();
                        }

                    }
                });
                titleViewHolder.tv_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int pos = titleViewHolder.getAdapterPosition();
                        if (pos == RecyclerView.NO_POSITION) return;
                        // Cancel only acts while editing; type 0 drops the scratch values by never
                        // copying them, and the next bind reloads the fields from order_price and
                        // nums.
                        if (lists.get(pos).isEdit) {
                            setEditData(!lists.get(pos).isEdit, lists.get(pos).pType, 0);
                            if (mOnClickCompleteListener != null) mOnClickCompleteListener.onCancel();
                        }
                    }
                });
                break;
            case 1:
                final ContentViewHolder viewHolder = (ContentViewHolder) holder;
                // A recycled holder still carries the watchers from its last bind; removing them
                // stops watchers stacking up and stops the setText calls below from writing into
                // item data.
                if (viewHolder.priceWatcher != null) viewHolder.et_price.removeTextChangedListener(viewHolder.priceWatcher);
                if (viewHolder.numWatcher != null) viewHolder.et_num.removeTextChangedListener(viewHolder.numWatcher);
                ImageLoader.loadBgaPlaceholder(context, lists.get(viewHolder.getAdapterPosition()).pic, viewHolder.iv_pic, R.mipmap.bga_pp_ic_holder_light);
                // Edit mode hides the read-only price and edit controls and shows the inline price
                // and quantity editors.
                if (lists.get(viewHolder.getAdapterPosition()).isEdit) {
                    viewHolder.ll_edit.setVisibility(View.VISIBLE);
                    viewHolder.edit_rl.setVisibility(View.GONE);
                    viewHolder.iv_edit.setVisibility(View.GONE);
                    viewHolder.tv_nowPrice.setVisibility(View.GONE);
                    loadNum = loadNum + 1;
                    // Normal bind: fields show the committed values, falling back to sale_price
                    // when order_price is empty, and the scratch fields are reset to order_price
                    // and nums.
                    if (!isDelete) {
                        viewHolder.et_price.setText(TextUtils.isEmpty(lists.get(viewHolder.getAdapterPosition()).order_price) ? lists.get(viewHolder.getAdapterPosition()).sale_price : lists.get(viewHolder.getAdapterPosition()).order_price);
                        viewHolder.et_num.setText(lists.get(viewHolder.getAdapterPosition()).nums);

                        lists.get(viewHolder.getAdapterPosition()).local_price = lists.get(viewHolder.getAdapterPosition()).order_price;
                        lists.get(viewHolder.getAdapterPosition()).local_nums = lists.get(viewHolder.getAdapterPosition()).nums;
                    } else {
                        viewHolder.et_price.setText(lists.get(viewHolder.getAdapterPosition()).local_price);
                        viewHolder.et_num.setText(lists.get(viewHolder.getAdapterPosition()).local_nums);
                    }

                    // Example: with 6 items the counter resets after the fourth edit-mode bind,
                    // and only then does a pending isDelete go back to false.
                    if (loadNum == lists.size() - 2) {
                        loadNum = 0;
                        if (isDelete) {
                            isDelete = false;
                        }
                    }

                    // Decrements the quantity unless the field is empty or exactly "1"; for "5" it
                    // stores "4" in local_nums, shows it and moves the cursor to the end.
                    viewHolder.tv_down.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //判断文本框是否有值与是否为1
                            if (!TextUtils.isEmpty(viewHolder.et_num.getText()) && !TextUtils.isEmpty(viewHolder.et_num.getText()) && !viewHolder.et_num.getText().toString().equals("1")) {
                                //更新list 对象值
                                lists.get(viewHolder.getAdapterPosition()).local_nums = String.valueOf(Integer.valueOf(viewHolder.et_num.getText().toString()) - 1);
                                //更新文本框的值
                                viewHolder.et_num.setText(lists.get(viewHolder.getAdapterPosition()).local_nums);
                                //将光标定位到值得底部
                                viewHolder.et_num.setSelection(lists.get(viewHolder.getAdapterPosition()).local_nums.length());
                            }
                        }
                    });

                    // Increments unless the field is empty or exactly "99"; "98" becomes "99",
                    // after which further clicks do nothing.
                    viewHolder.tv_up.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!TextUtils.isEmpty(viewHolder.et_num.getText()) && !viewHolder.et_num.getText().toString().equals("99")) {
                                lists.get(viewHolder.getAdapterPosition()).local_nums = String.valueOf(Integer.valueOf(viewHolder.et_num.getText().toString()) + 1);
                                viewHolder.et_num.setText(lists.get(viewHolder.getAdapterPosition()).local_nums);
                                viewHolder.et_num.setSelection(lists.get(viewHolder.getAdapterPosition()).local_nums.length());
                            }
                        }
                    });

                    // Added only after the fields were filled above, so the initial setText does
                    // not run this watcher; the reference is kept on the holder so the next bind
                    // can remove it.
                    viewHolder.et_price.addTextChangedListener(viewHolder.priceWatcher = new TextWatcher() {

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            //第一个字符不能为 .
                            if (s.toString().indexOf(".") == 0) {
                                // A leading dot is stripped, so ".5" becomes "5"; the setText call
                                // runs this watcher again with the shortened text.
                                viewHolder.et_price.setText(s.toString().substring(1, s.toString().length()));
                            } else if (viewHolder.et_price.getText().toString().indexOf(".") > 0 && viewHolder.et_price.getText().toString().indexOf(".", viewHolder.et_price.getText().toString().indexOf(".") + 1) > 0) {
                                // When a second dot appears after the first, the last character is
                                // dropped and the cursor is moved to the end, so "1.5." becomes
                                // "1.5".
                                viewHolder.et_price.setText(viewHolder.et_price.getText().toString().substring(0, viewHolder.et_price.getText().toString().length() - 1));
                                viewHolder.et_price.setSelection(viewHolder.et_price.getText().toString().length());

                            }
                            // Every change is recorded in delete_before_price before the scratch
                            // price is updated.
                            lists.get(viewHolder.getAdapterPosition()).delete_before_price = s.toString();
                            // An emptied price field falls back to the committed order_price
                            // rather than storing an empty string.
                            if (TextUtils.isEmpty(s)) {
                                lists.get(viewHolder.getAdapterPosition()).local_price = lists.get(viewHolder.getAdapterPosition()).order_price;
                            } else {
                                lists.get(viewHolder.getAdapterPosition()).local_price = s.toString();
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });
                    // Same pattern as the price watcher, tracking the quantity field in
                    // local_nums.
                    viewHolder.et_num.addTextChangedListener(viewHolder.numWatcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            //第一个字符不能为 0
                            if (s.toString().indexOf("0") == 0) {
                                // One leading zero is removed per pass, so "05" becomes "5" and
                                // "0" becomes empty, which then falls back to nums below.
                                viewHolder.et_num.setText(s.toString().substring(1, s.toString().length()));
                            }
                            // An emptied quantity field falls back to the committed nums.
                            if (TextUtils.isEmpty(s)) {
                                lists.get(viewHolder.getAdapterPosition()).local_nums = lists.get(viewHolder.getAdapterPosition()).nums;
                            } else {
                                lists.get(viewHolder.getAdapterPosition()).local_nums = s.toString();
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });
                    // The position is taken when tapped so the dialog targets the row's current
                    // place in the list.
                    viewHolder.tv_delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showDeleteDialog(viewHolder.getAdapterPosition());
                        }
                    });

                } else {
                    // Display mode; the watchers removed above are not re-added here, so typing
                    // has no path into the scratch fields.
                    viewHolder.ll_edit.setVisibility(View.GONE);
                    viewHolder.edit_rl.setVisibility(View.VISIBLE);
                    viewHolder.iv_edit.setVisibility(View.VISIBLE);
                    viewHolder.tv_nowPrice.setVisibility(View.VISIBLE);
                }

                // The image and the text edit control both open the same full-item edit dialog for
                // the row's current position.
                viewHolder.iv_edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        showEditDialog(viewHolder.getAdapterPosition());
                    }
                });
                viewHolder.tv_edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showEditDialog(viewHolder.getAdapterPosition());
                    }
                });

                ImageLoader.loadBgaPlaceholder(context, lists.get(viewHolder.getAdapterPosition()).pic, viewHolder.iv_pic, R.mipmap.bga_pp_ic_holder_light);

                if (!TextUtils.isEmpty(lists.get(viewHolder.getAdapterPosition()).product_name)) {
                    viewHolder.tv_title.setText(lists.get(viewHolder.getAdapterPosition()).product_name);
                } else {
                    viewHolder.tv_title.setText("");
                }

                if (!TextUtils.isEmpty(lists.get(viewHolder.getAdapterPosition()).brand)) {
                    viewHolder.tv_subTitle.setText(lists.get(viewHolder.getAdapterPosition()).brand);
                } else {
                    viewHolder.tv_subTitle.setText("");
                }

                if (!TextUtils.isEmpty(lists.get(viewHolder.getAdapterPosition()).model)) {
                    viewHolder.tv_model.setText(lists.get(viewHolder.getAdapterPosition()).model);
                } else {
                    viewHolder.tv_model.setText("");
                }

                // The old price is always drawn struck through, with anti-aliasing kept on.
                viewHolder.tv_oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

                if (!TextUtils.isEmpty(lists.get(viewHolder.getAdapterPosition()).order_price)) {
                    viewHolder.tv_oldPrice.setText(StringRes.getFormattedString(R.string.label_price, Double.valueOf(lists.get(viewHolder.getAdapterPosition()).order_price)));
                }

                // When there is no order_price, sale_price is shown and also written into
                // order_price, so later binds and the edit dialog treat it as the order price.
                if (!TextUtils.isEmpty(lists.get(viewHolder.getAdapterPosition()).order_price)) {
                    viewHolder.tv_nowPrice.setText(StringRes.getFormattedString(R.string.label_price, Double.valueOf(lists.get(position).order_price)));
                } else {
                    viewHolder.tv_nowPrice.setText(StringRes.getFormattedString(R.string.label_price, Double.valueOf(lists.get(position).sale_price)));
                    lists.get(viewHolder.getAdapterPosition()).order_price = lists.get(viewHolder.getAdapterPosition()).sale_price;
                }

                viewHolder.tv_pn.setText(lists.get(viewHolder.getAdapterPosition()).pn);

                // Shows the committed quantity with an "x" prefix, for example "x3".
                viewHolder.tv_num.setText("x" + lists.get(viewHolder.getAdapterPosition()).nums);
                break;
        }
    }

    /**
     * Applies isEdit to every item, title included, whose pType matches; type 1 also commits the
     * scratch price and quantity, and any other type leaves the committed values alone.
     */
    private void setEditData(boolean isEdit, int pType, int type) {
        if (lists != null && lists.size() != 0) {
            for (int i = 0; i < lists.size(); i++) {
                if (pType == lists.get(i).pType) {
                    lists.get(i).isEdit = isEdit;
                    if (type == 1) {
                        lists.get(i).order_price = lists.get(i).local_price;
                        lists.get(i).nums = lists.get(i).local_nums;
                    }
                }
            }
            // A full rebind is needed because the affected rows are spread through the list and
            // the title labels change too.
            notifyDataSetChanged();
        }
    }

    @Override
    public long getItemId(int position) {
        // The ID is just the position, so it follows the row's place in the list rather than the
        // item.
        return position;
    }

    @Override
    public int getItemCount() {
        // Lists with fewer than three items show no rows at all; from three on, every item is
        // shown.
        return lists == null || lists.size() < 3 ? 0 : lists.size();
    }

    /**
     * Both named holders bind their annotated fields from the inflated view through
     * ViewUtils.inject and tag the view with the holder.
     */
    public class TitleViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.tv_type)
        private TextView tv_type;
        @ViewInject(R.id.tv_edit)
        private TextView tv_edit;
        @ViewInject(R.id.tv_cancel)
        private TextView tv_cancel;

        public TitleViewHolder(View itemView) {
            super(itemView);
            itemView.setTag(this);
            ViewUtils.inject(this, itemView);
        }
    }

    public class LineViewHolder extends RecyclerView.ViewHolder {
        public LineViewHolder(View itemView) {
            super(itemView);
            itemView.setTag(this);
            ViewUtils.inject(this, itemView);
        }
    }

    public class ContentViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.iv_pic)
        private ImageView iv_pic;
        @ViewInject(R.id.tv_title)
        private TextView tv_title;
        @ViewInject(R.id.tv_subTitle)
        private TextView tv_subTitle;
        @ViewInject(R.id.tv_model)
        private TextView tv_model;
        @ViewInject(R.id.tv_oldPrice)
        private TextView tv_oldPrice;
        @ViewInject(R.id.tv_nowPrice)
        private TextView tv_nowPrice;
        @ViewInject(R.id.tv_pn)
        private TextView tv_pn;
        @ViewInject(R.id.tv_num)
        private TextView tv_num;

        /**
         * 新增订单内容展示
         **/
        @ViewInject(R.id.iv_edit)
        private ImageView iv_edit;
        @ViewInject(R.id.edit_rl)
        private RelativeLayout edit_rl;
        @ViewInject(R.id.et_price)
        private EditText et_price;
        @ViewInject(R.id.et_num)
        private EditText et_num;
        @ViewInject(R.id.tv_down)
        private TextView tv_down;
        @ViewInject(R.id.tv_up)
        private TextView tv_up;
        @ViewInject(R.id.ll_edit)
        private LinearLayout ll_edit;
        @ViewInject(R.id.tv_delete)
        private TextView tv_delete;
        @ViewInject(R.id.tv_edit)
        private TextView tv_edit;
        /**
         * The watchers currently attached to et_price and et_num, kept so onBindViewHolder can
         * detach them before reuse.
         */
        private TextWatcher priceWatcher;
        private TextWatcher numWatcher;

        public ContentViewHolder(View itemView) {
            super(itemView);
            itemView.setTag(this);
            ViewUtils.inject(this, itemView);
        }
    }

    /**
     * Callbacks for the header actions, the dialog's complete action and a confirmed delete.
     */
    public interface OnClickCompleteListener {
        void onComplete();

        void onCancel();

        void onEdit();

        /**
         * Receives the adapter position of the row to delete; the adapter does not remove the item
         * from lists itself.
         */
        void onDelete(int position);
    }

    /**
     * Asks for confirmation with no title; the negative button only dismisses, and the positive
     * button dismisses and then reports the delete.
     */
    private void showDeleteDialog(final int position) {
        final ConfirmDialog ad = new ConfirmDialog(context);
        ad.setTitleVisibility(View.GONE);
        ad.setMessage(context.getString(R.string.is_delete));
        ad.setPositiveButton(context.getResources().getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ad.dismiss();
                if (mOnClickCompleteListener != null) {
                    // isDelete is set before onDelete so that any rebind triggered by the listener
                    // restores the scratch values instead of the committed ones.
                    isDelete = true;
                    mOnClickCompleteListener.onDelete(position);
                }
            }
        });
        ad.setNegativeButton(context.getResources().getString(R.string.cancle), new View.OnClickListener() {
            @Override
            public void onClick(View view){
                ad.dismiss();
            }
        });
    }

    /**
     * Opens a dialog that edits every text field of one item and writes the results straight into
     * the committed fields, bypassing the scratch fields.
     */
    private void showEditDialog(final int position) {
        //建立刷新UI对话框
        final Dialog ad = new Dialog(context, R.style.common_dialog_style);
        ad.show();
        final Window window = ad.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The dialog takes two thirds of the screen width, for example 720 pixels on a 1080-pixel
        // display.
        lp.width = dm.widthPixels * 2 / 3;
        window.setAttributes(lp);
        window.setContentView(R.layout.dialog_edit_itemorder);
        ad.setCanceledOnTouchOutside(true);
        final EditText et_name = (EditText) window.findViewById(R.id.et_name);
        final EditText et_brand = (EditText) window.findViewById(R.id.et_brand);
        final EditText et_model = (EditText) window.findViewById(R.id.et_model);
        final EditText et_pn = (EditText) window.findViewById(R.id.et_pn);
        final EditText et_count = (EditText) window.findViewById(R.id.et_count);
        final EditText et_price = (EditText) window.findViewById(R.id.et_price);
        final TextView tv_complete = (TextView) window.findViewById(R.id.tv_complete);
        // The part-number field accepts only characters listed in the digits_words string resource
        // and reports a password text variation as its input type.
        et_pn.setKeyListener(new DigitsKeyListener() {
            @Override
            public int getInputType() {
                return InputType.TYPE_TEXT_VARIATION_PASSWORD;
            }

            @Override
            protected char[] getAcceptedChars() {
                return context.getResources().getString(R.string.digits_words).toCharArray();
            }
        });
        // Fields start from the committed values, not from local_price or local_nums.
        et_name.setText(lists.get(position).product_name);
        et_brand.setText(lists.get(position).brand);
        et_model.setText(lists.get(position).model);
        et_pn.setText(lists.get(position).pn);
        et_count.setText(lists.get(position).nums);
        et_price.setText(lists.get(position).order_price);

        // For each non-empty value the cursor is placed at the end of the text.
        if (!TextUtils.isEmpty(lists.get(position).product_name))
            et_name.setSelection(lists.get(position).product_name.length());
        if (!TextUtils.isEmpty(lists.get(position).brand))
            et_brand.setSelection(lists.get(position).brand.length());
        if (!TextUtils.isEmpty(lists.get(position).model))
            et_model.setSelection(lists.get(position).model.length());
        if (!TextUtils.isEmpty(lists.get(position).pn))
            et_pn.setSelection(lists.get(position).pn.length());
        if (!TextUtils.isEmpty(lists.get(position).nums))
            et_count.setSelection(lists.get(position).nums.length());
        if (!TextUtils.isEmpty(lists.get(position).order_price))
            et_price.setSelection(lists.get(position).order_price.length());
        tv_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure with a toast: name, brand,
                // model, then count; pn and price may be left empty.
                if (TextUtils.isEmpty(et_name.getText().toString())) {
                    Toast.makeText(context, R.string.pls_input_energy_name, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(et_brand.getText().toString())) {
                    Toast.makeText(context, R.string.input_brand2, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(et_model.getText().toString())) {
                    Toast.makeText(context, R.string.input_model2, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(et_count.getText().toString())) {
                    Toast.makeText(context, R.string.input_count, Toast.LENGTH_SHORT).show();
                } else if (!TextUtils.isEmpty(et_count.getText().toString()) && (Integer.valueOf(et_count.getText().toString().trim()) == 0 || Integer.valueOf(et_count.getText().toString().trim()) > 99)) {
                    Toast.makeText(context, R.string.count_limit, Toast.LENGTH_SHORT).show();
                } else {
                    // The soft keyboard is hidden before the dialog closes.
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(tv_complete.getWindowToken(), 0); //强制隐藏键盘
                    ad.dismiss();
                    // Values are written directly to the committed fields, so they are kept even
                    // if an edit mode on the same group is later cancelled.
                    lists.get(position).product_name = et_name.getText().toString();
                    lists.get(position).brand = et_brand.getText().toString();
                    lists.get(position).model = et_model.getText().toString();
                    lists.get(position).pn = et_pn.getText().toString();
                    lists.get(position).nums = et_count.getText().toString();
                    // An empty price is stored as "0".
                    if (TextUtils.isEmpty(et_price.getText().toString())) {
                        lists.get(position).order_price = "0";
                    } else {
                        lists.get(position).order_price = et_price.getText().toString();
                    }
                    notifyDataSetChanged();
                    // After the full rebind, the listener is notified as for a completed edit.
                    if (mOnClickCompleteListener != null) mOnClickCompleteListener.onComplete();
                }
            }
        });
    }
}
