package com.nordetix.rcad.base;

import android.content.Context;

import com.nordetix.rcad.bean.NordetixException;
import com.nordetix.rcad.constants.AdType;
import com.nordetix.rcad.constants.SdkEnum;

import java.lang.reflect.Constructor;

public class AdFactoryHelper {
	
	public final static AbsAdFactory getFactory(Context ctx, SdkEnum sdkEnum,AdType adType, Object ... params) {
		// The factory class comes from the SDK entry and is built reflectively.
		Class<? extends AbsAdFactory> clz = sdkEnum.getFactoryClass();
		Constructor<? extends AbsAdFactory> cons = null;
		try {
			if (params.length > 0) {
				// With extra params the factory must declare a constructor ending in Object[];
				// otherwise only (Context, AdType). Any failure is rethrown as
				// NordetixException.
				cons = clz.getConstructor(Context.class,AdType.class,params.getClass());
				return cons.newInstance(ctx,adType,params);
			}else{
				cons = clz.getConstructor(Context.class,AdType.class);
				return cons.newInstance(ctx,adType);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new NordetixException("Instantiation of AdFactory fails ", e);
		}
		
	}
	
}
