package com.tortario.serverside.hibernate;

import java.util.ArrayList;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;
import org.hibernate.query.Query;

/**
 * Opens the Hibernate sessions of the facades (hibernate.cfg.xml on the classpath)
 * and runs their queries, each in a session and transaction of its own.
 */
public class HibernateUtil {

	private static SessionFactory sessionFactory = null;

	/**
	 * Synchronized so that callers racing on the first use build a single factory, not one each.
	 */
	public static synchronized SessionFactory getSessionFactory() {
		if (sessionFactory == null) {
			sessionFactory = new Configuration().configure().buildSessionFactory();
		}
		return sessionFactory;
	}

	// the rows of a query with the parameters ?1, ?2, ...; maxResults 0 means all rows
	@SuppressWarnings("unchecked")
	public static <T> ArrayList<T> list(String hql, int maxResults, Object... params) {
		Session session = getSessionFactory().openSession();
		try {
			// Parameters are positional and counted from 1, so the HQL must use ?1, ?2 in the
			// order of params.
			Query<T> query = session.createQuery(hql);
			for (int i = 0; i < params.length; i++) {
				query.setParameter(i + 1, params[i]);
			}
			if (maxResults > 0) {
				query.setMaxResults(maxResults);
			}
			// The rows are copied into an ArrayList before the session closes in finally, so
			// callers get them detached.
			ArrayList<T> retval = new ArrayList<T>(query.list());
			return retval;
		} finally {
			session.close();
		}
	}

	// the one row (or null) of a query
	public static <T> T uniqueResult(String hql, Object... params) {
		// The query is limited to one row, so several matching rows yield the first of them
		// instead of an error.
		ArrayList<T> rows = list(hql, 1, params);
		T retval = rows.isEmpty() ? null : rows.get(0);
		return retval;
	}

	public static <T> T get(Class<T> type, String uniqueId) {
		Session session = getSessionFactory().openSession();
		try {
			// Null when no row has that id.
			T retval = session.get(type, uniqueId);
			return retval;
		} finally {
			session.close();
		}
	}

	// stores new or changed objects in one transaction
	public static void save(Object... objects) {
		Session session = getSessionFactory().openSession();
		Transaction tx = session.beginTransaction();
		try {
			for (int i = 0; i < objects.length; i++) {
				session.saveOrUpdate(objects[i]);
			}
			// All objects commit together; a RuntimeException from any of them rolls back the lot
			// and is rethrown.
			tx.commit();
		} catch (RuntimeException e) {
			tx.rollback();
			throw e;
		} finally {
			session.close();
		}
	}

	// runs an update or delete statement with the parameters ?1, ?2, ... and stores the objects to save, in one transaction
	public static int execute(String hql, Object[] params, Object... objectsToSave) {
		Session session = getSessionFactory().openSession();
		Transaction tx = session.beginTransaction();
		try {
			Query<?> query = session.createQuery(hql);
			// params must not be null; pass new Object[0] when there are none.
			for (int i = 0; i < params.length; i++) {
				query.setParameter(i + 1, params[i]);
			}
			// The statement runs before the saves in the same transaction, so a row can be deleted
			// and stored again in one commit.
			int retval = query.executeUpdate();
			for (int i = 0; i < objectsToSave.length; i++) {
				session.saveOrUpdate(objectsToSave[i]);
			}
			tx.commit();
			return retval;
		} catch (RuntimeException e) {
			tx.rollback();
			throw e;
		} finally {
			session.close();
		}
	}
}
