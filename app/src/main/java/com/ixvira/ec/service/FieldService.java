/*
 * Declares a single Retrofit GET that returns the list of FieldModel entries wrapped in an
 * FFResponse Observable.
 */
package com.ixvira.ec.service;

import com.ixvira.ec.model.FieldModel;
import com.ixvira.mb.commons.http.FFResponse;

import java.util.List;

import retrofit2.http.GET;

import rx.Observable;

public interface FieldService {
    @GET("yyjd_field")
    Observable<FFResponse<List<FieldModel>>> getFieldList();
}
