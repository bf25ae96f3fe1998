// Stand-in for the wizard pager library's PageList (not served by any registry): the ordered pages of a wizard.
package com.tech.freak.wizardpager.model;

import java.util.ArrayList;
import java.util.Arrays;

public class PageList extends ArrayList<Page> {
    public PageList(Page... pages) {
        super(Arrays.asList(pages));
    }
}
