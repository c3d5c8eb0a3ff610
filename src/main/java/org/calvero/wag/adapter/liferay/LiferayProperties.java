/*
 * Exposes Liferay portal properties through IConfigSettings by reading PropsUtil on every call, so
 * nothing is cached here.
 */
package org.calvero.wag.adapter.liferay;

import com.liferay.portal.kernel.util.PropsUtil;

import java.util.Collection;

import org.calvero.bif.configuration.IConfigSettings;

/**
 * An adapter from Liferay properties to {@link IConfigSettings}.
 */
public class LiferayProperties implements IConfigSettings {

  @Override
  public String getValue( final String name ) {
    return PropsUtil.get(name);
  }

  public Collection<String> getNames() {
    // Only entries whose key and value are both strings are included, as stringPropertyNames
    // defines.
    return PropsUtil.getProperties().stringPropertyNames();
  }
  
  public boolean isEmpty() {
    return PropsUtil.getProperties().isEmpty();
  }
}
