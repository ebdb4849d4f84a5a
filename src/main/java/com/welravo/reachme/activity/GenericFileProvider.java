package com.welravo.reachme.activity;

import androidx.core.content.FileProvider;

/**
 * Implementation of a generic {@link androidx.core.content.FileProvider}.
 */
public class GenericFileProvider extends FileProvider
{

}
