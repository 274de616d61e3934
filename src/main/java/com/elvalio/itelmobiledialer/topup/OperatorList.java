package com.elvalio.itelmobiledialer.topup;

import java.util.ArrayList;

/** The operators of one country; topUpLists holds, at the same index, each operator's top-up types. */
public class OperatorList {
    public String currency;
    public ArrayList<IdNamePair> operators = new ArrayList<IdNamePair>();
    /**
     * Must match operators in length; index i in both lists describes the same operator.
     */
    public ArrayList<ArrayList<IdNamePair>> topUpLists = new ArrayList<ArrayList<IdNamePair>>();
}
