package net.caldetra.mea.model.entity.register;

/**
 * Registration data of a new user: the email address the registration link is sent to.
 */
public class User {

    private String mEmail;

    public User(String email) {
        this.mEmail = email;
    }

    public String getEmail() {
        return mEmail;
    }
}
