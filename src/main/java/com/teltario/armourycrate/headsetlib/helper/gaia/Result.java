/*
 * Holds the outcome of a request as a ResultStatus, a data payload and, for failures, a reason,
 * all in final fields. Callers build instances only through the three static factories, which
 * choose the status, and then read them through the getters.
 */
package com.teltario.armourycrate.headsetlib.helper.gaia;

public class Result<Data, Reason> {

    private final ResultStatus mStatus;

    private final Data mData;

    private final Reason mReason;

    public static <Data, Reason> Result<Data, Reason> success(final Data data) {

        return new Result<>(ResultStatus.SUCCESS, data);
    }

    /**
     * Failures still carry data alongside the reason. The other two factories leave the reason
     * null.
     */
    public static <Data, Reason> Result<Data, Reason> error(final Data data, final Reason reason) {

        return new Result<>(ResultStatus.FAIL, data, reason);
    }

    public static <Data, Reason> Result<Data, Reason> inProgress(final Data data) {

        return new Result<>(ResultStatus.IN_PROGRESS, data);
    }

    /**
     * Only error passes a reason. The two-argument constructor sets it to null explicitly.
     */
    private Result(final ResultStatus status, final Data data, final Reason reason) {

        mStatus = status;
        mData = data;
        mReason = reason;
    }

    private Result(final ResultStatus status, final Data data) {

        mStatus = status;
        mData = data;
        mReason = null;
    }

    public ResultStatus getStatus() {

        return mStatus;
    }


    public Data getData() {

        return mData;
    }

    public Reason getReason() {

        return mReason;
    }

    @Override
    public String toString() {
        return "Result{" +
                "status=" + mStatus +
                ", reason=" + mReason +
                ", data=" + mData +
                '}';
    }
}
