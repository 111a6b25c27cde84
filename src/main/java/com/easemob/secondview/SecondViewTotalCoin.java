package com.easemob.secondview;

import com.easemob.thirdview.ThirdViewTradeDetail;

/**
 * The coin total row of FaceMoneyPager opens the same coin detail screen.
 */
public class SecondViewTotalCoin extends ThirdViewTradeDetail {
}
