/*
 * Receives the outcome of a CheckActivePathVersion query: either an error message or the parsed
 * diagnose menu list.
 */
package com.jallalor.mds.sdk.vin.update;

import com.jallalor.mds.sdk.vin.bean.PathFromDiagnose;

import java.util.List;

public interface IActivePathCheckCallback {
    void checkError(String msg);

    void checkResult(List<PathFromDiagnose> dsList);
}
