/*
 * ORMLite DAO for CarProfileOLD rows keyed by Long. Its helpers call updatePhoto before create or
 * createOrUpdate, so the photo state is refreshed before each write. A null profile is skipped in
 * createOrUpdateWithImage.
 */
package com.calsanor.setdriver.managers.DAO;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.calsanor.setdriver.Models.CarProfileOLD;

import java.sql.SQLException;

public class CarProfileDAO extends BaseDaoImpl<CarProfileOLD, Long> {

    public CarProfileDAO(ConnectionSource connectionSource, Class<CarProfileOLD> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public void createWithImage(CarProfileOLD user) throws SQLException{
        user.updatePhoto();
        create(user);
    }

    public void createOrUpdateWithImage(CarProfileOLD user) throws SQLException{
        if (user==null) return;
        user.updatePhoto();
        createOrUpdate(user);
    }
}
