/*
 * Splits an account string into user and domain parts and compares accounts by both parts,
 * ignoring case.
 */
package com.bradarex.mvvm.services.identity;

public class DomainUser {
    private final String domain;
    private final String user;

    /**
     * Returns an empty string for a null array or an index outside 0..length-1, so missing parts
     * become "" rather than throwing.
     */
    private String getPart(String[] parts, int index) {
        String part = "";
        if (parts != null){
            if (index >= 0 && index <= parts.length - 1) {
                part = parts[index];
            }
        }
        return part;
    }

    public DomainUser(String domainUser) {
        if (domainUser == null || domainUser.length() == 0) {
            this.domain = "";
            this.user = "";
        }else if (domainUser.contains("@")) {
            String[] parts= domainUser.split("@");
            this.user = getPart(parts,0);
            this.domain = getPart(parts,1);
        } else if (domainUser.contains("\\")) {
            // split takes a regex, so a single literal backslash is written as four backslashes
            // here. "CORP\bob" gives domain CORP and user bob.
            String[] parts= domainUser.split("\\\\");
            this.user = getPart(parts,1);
            this.domain = getPart(parts,0);
        }else if (domainUser.contains("/")) {
            String[] parts= domainUser.split("/");
            this.user = getPart(parts,1);
            this.domain = getPart(parts,0);
        } else {
            //No domain
            this.domain = "";
            this.user=domainUser;
        }
    }

    public boolean matches(String domainUserString){

        // The other string is parsed by the same rules, so "bob@corp" matches "CORP\Bob".
        DomainUser newUser= new DomainUser(domainUserString);
        return equalsAccount(newUser);
    }

    public boolean equalsAccount(DomainUser otherDomainUser){
        return user.equalsIgnoreCase(otherDomainUser.user)
                && domain.equalsIgnoreCase(otherDomainUser.domain);
    }

    @Override
    public String toString() {
        if (domain == null || domain.length() == 0){
            return user;
        } else {
            // Always renders the backslash form, so an input of "bob@corp" prints as "corp\bob".
            return domain+"\\"+user;
        }
    }
}
