package com.st.microxplorer.plugins.ip.usart.gui;

/**
 * Constants shared by the USART plug-in classes.
 */
public interface UsartConstants
{
}
