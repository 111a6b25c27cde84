/*
 * Fills a list view with one row per RideTrip, showing the sponsor, bike number, start time, start
 * and end addresses and a credit-point line for each trip. Each row is inflated once and then
 * recycled, with its looked-up child views cached in a ViewHolder stored as the view's tag. The
 * adapter reads and changes the very list it was given, so clear and addData alter the caller's
 * list and then ask the view to redraw.
 */
package com.qr.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peltetec.facemoney.R;
import com.qr.model.list.RideTrip;

import java.util.List;

public class RideAdapter extends BaseAdapter {
    private Context mContext;
    private List<RideTrip> mRideList;

    public RideAdapter(Context context, List<RideTrip> list) {
        mContext = context;
        // The list is kept by reference, not copied; getCount copes with null, but clear, addData
        // and getView call it directly and need a non-null list.
        this.mRideList = list;
    }

    public void clear() {
        mRideList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mRideList == null ? 0 : mRideList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows come straight from the list here, since getItem and getItemId return no trip data.
        RideTrip rideTrip = mRideList.get(position);
        ViewHolder holder;
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // children are looked up once and cached in the holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_ride, null);
            holder.mTextSponsor = convertView.findViewById(R.id.tv_sponsor);
            holder.mRidingNumber = convertView.findViewById(R.id.tv_riding_number);
            holder.mRideInfoState = convertView.findViewById(R.id.ll_ride_info);
            holder.mRidingState = convertView.findViewById(R.id.tv_riding_state);
            holder.mCreditPoint = convertView.findViewById(R.id.tv_credit_point);
            holder.mTextTime = convertView.findViewById(R.id.tv_time);
            holder.mAddressStart = convertView.findViewById(R.id.tv_address_start);
            holder.mAddressEnd = convertView.findViewById(R.id.tv_address_end);
            //设置标记
            convertView.setTag(holder);
        } else {
            //取出标记
            holder = (ViewHolder) convertView.getTag();
        }
        // sponsorInfo is dereferenced without a check, so every bound trip needs one; bike below
        // may be null and then gives an empty plate line.
        holder.mTextSponsor.setText("赞助商" + ":" + rideTrip.sponsorInfo.sponsorName);
        if (rideTrip.bike != null) {
            holder.mRidingNumber.setText("车牌号" + ":" + rideTrip.bike.bikeNo);
        } else {
            holder.mRidingNumber.setText("");
        }
        // status is compared with equals, so it must not be null; INVISIBLE keeps the row's space,
        // while the change-type checks below may still switch it to GONE.
        holder.mRideInfoState.setVisibility(rideTrip.status.equals("3") ? View.VISIBLE : View.INVISIBLE);
        // This runs after the status check and overrides it. For example, status "3" with type
        // null gives GONE, and status "1" with "DEDUCT" stays INVISIBLE even though its texts are
        // filled.
        if (rideTrip.tripPointsChangeType == null) {
            holder.mRideInfoState.setVisibility(View.GONE);
        } else if (rideTrip.tripPointsChangeType.equals("GAIN")) {
            holder.mRidingState.setVisibility(View.VISIBLE);
            holder.mCreditPoint.setVisibility(View.VISIBLE);
            holder.mRidingState.setText("24h内有解锁");
            holder.mCreditPoint.setText("信用分+5");
            holder.mCreditPoint.setTextColor(mContext.getResources().getColor(R.color.text_green));
        } else if (rideTrip.tripPointsChangeType.equals("DEDUCT")) {
            holder.mRidingState.setVisibility(View.VISIBLE);
            holder.mCreditPoint.setVisibility(View.VISIBLE);
            holder.mRidingState.setText("车辆丢失超过24h");
            holder.mCreditPoint.setText("信用分-10");
            holder.mCreditPoint.setTextColor(mContext.getResources().getColor(R.color.red));
        } else {
            // Any change type other than GAIN or DEDUCT hides the whole credit row, the same as
            // null.
            holder.mRideInfoState.setVisibility(View.GONE);
        }
        holder.mTextTime.setText(rideTrip.tripStartTime);
        // Appending "" turns a null address into the text "null" instead of passing null to
        // setText.
        holder.mAddressStart.setText(rideTrip.tripStartAddress + "");
        holder.mAddressEnd.setText(rideTrip.tripEndAddress + "");
        return convertView;
    }

    /**
     * Appends to the held list rather than replacing it, so paged results accumulate until clear
     * is called.
     */
    public void addData(List<RideTrip> mNewList) {
        mRideList.addAll(mNewList);
        notifyDataSetChanged();
    }


    /**
     * One holder per inflated row, reached through the row's tag when the row is recycled.
     */
    class ViewHolder {
        private TextView mTextSponsor;
        private TextView mRidingNumber;
        private View mRideInfoState;
        private TextView mRidingState;
        private TextView mCreditPoint;
        private TextView mTextTime;
        private TextView mAddressStart;
        private TextView mAddressEnd;
    }
}
