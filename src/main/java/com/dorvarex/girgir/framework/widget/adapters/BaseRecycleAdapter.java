package com.dorvarex.girgir.framework.widget.adapters;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * A list adapter over {@link #dataList}: {@link #setData} replaces the list, {@link #addData}
 * appends, and each position is bound through its {@link BaseViewHolder}.
 */
public abstract class BaseRecycleAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    public interface OnItemClickListener<T> {
        void onItemClick(View view, T item);
    }

    protected Context context;
    protected List<T> dataList = new ArrayList<>();
    protected OnItemClickListener<T> itemClickListener;
    private Function2<? super View, ? super T, Unit> onItemClickObs;

    public BaseRecycleAdapter() {
    }

    public BaseRecycleAdapter(@Nullable Context context) {
        this.context = context;
    }

    public BaseRecycleAdapter(@Nullable Context context, @Nullable List<T> dataList) {
        this.context = context;
        if (dataList != null) {
            this.dataList = new ArrayList<>(dataList);
        }
    }

    /** The list under the name the adapters' view holders read it by ({@code mDataList}). */
    protected List<T> getMDataList() {
        return dataList;
    }

    @NonNull
    public List<T> getItems() {
        return dataList;
    }

    public void setItems(@Nullable List<T> items) {
        setData(items);
    }

    @NonNull
    public List<T> getData() {
        return dataList;
    }

    public void setData(@Nullable List<T> data) {
        dataList = data == null ? new ArrayList<>() : new ArrayList<>(data);
        notifyDataSetChanged();
    }

    public void addData(@Nullable List<T> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        int start = dataList.size();
        dataList.addAll(data);
        notifyItemRangeInserted(start, data.size());
    }

    public void clearData() {
        dataList.clear();
        notifyDataSetChanged();
    }

    @Nullable
    public T getItem(int position) {
        return position >= 0 && position < dataList.size() ? dataList.get(position) : null;
    }

    public void setOnItemClickListener(@Nullable OnItemClickListener<T> listener) {
        itemClickListener = listener;
    }

    @Nullable
    public Function2<? super View, ? super T, Unit> getOnItemClickObs() {
        return onItemClickObs;
    }

    /** The same as {@link #setOnItemClickListener}, for a Kotlin lambda. */
    public void setOnItemClickObs(@Nullable Function2<? super View, ? super T, Unit> obs) {
        onItemClickObs = obs;
        itemClickListener = obs == null ? null : (view, item) -> obs.invoke(view, item);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }
}
