/*
 * Update result; error is required, so a response lacking it fails parsing.
 */
package com.branolor.lcsd.hkplmobileapp.email.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="Result",strict = false)
public class UpdateEmail {

    @Element(name = "error")
    public String error;

}
