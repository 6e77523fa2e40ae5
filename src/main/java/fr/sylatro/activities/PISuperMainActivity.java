package fr.sylatro.activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import fr.sylatro.R;

import java.util.ArrayList;

/**
 * Keeps a hand-made stack of fragments in historyFragments, parallel to the fragment manager; the
 * last element is the visible fragment. Every push, replace and back step updates both, so they
 * must be kept in step.
 */
public class PISuperMainActivity extends FragmentActivity {

    // Les fragments de l'historique
    public ArrayList<Fragment> historyFragments ;


    /**
     * Le onCreate
     */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The screens are built again from the start, so the fragments of a saved state, whose
		// fields their callers set, are not restored.
		super.onCreate(null);

        // Create global configuration and initialize ImageLoader with this config
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)		// peut stocker en mémoire
                .cacheOnDisk(true)			// peut stocker sur le disque
                .showImageOnLoading(R.drawable.vide)		// met une image pendant le chargement
                .showImageForEmptyUri(R.drawable.vide)		// met une image si l'URL est vide
                .showImageOnFail(R.drawable.vide)	// met une image s'il y eu une erreur
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(options)
                .build();
        // Initialises the ImageLoader singleton here, so any screen built on this activity can
        // call ImageLoader.getInstance().displayImage; the adapters depend on it.
        ImageLoader.getInstance().init(config);

        // On crée l'historique des fragements
        this.historyFragments = new ArrayList<Fragment>();
	}


    /**
     * Appelé pour supprimer un fragment de l'historique.
     */
    public void removeFragment(final Fragment fragment, boolean hide) {
        // With hide set, removal waits 1000 ms on the main thread, so an exit animation can finish
        // before the fragment leaves; the history still lists it until then.
        if(hide) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable(){
                public void run() {
                    // On supprime le fragment
                    removeFragment(fragment);
                }
            }, 1000);
        } else {
            // On supprime le fragment
            removeFragment(fragment);
        }
    }
    /**
     * Removes the fragment from both the fragment manager and the history list.
     * ArrayList.remove(Object) drops only the first matching entry and does nothing if it is
     * absent. It may run late, after the activity's state was saved, so the loss is allowed.
     */
    public void removeFragment(final Fragment fragment) {
        // On récuppère le Fragment Manager
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // On supprime le fragment
        transaction.remove(fragment);
        // On met à jour l'historique
        this.historyFragments.remove(fragment);
        // On commit la transaction
        transaction.commitAllowingStateLoss() ;
    }


    /**
     * Appelé lorsqu'on appui sur le bouton retour du téléphone.
     */
    @Override
    public void onBackPressed() {
        // On revient à la vue précédente
        back(false);
    }

    /**
     * Cela push un fragment à la suite des autres.
     */
    public void pushFragment(Fragment fragment, boolean animated) {
        // On récuppère le Fragment Manager
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // Requires at least one fragment in history: get(size - 1) on an empty list throws
        // IndexOutOfBoundsException, so setFragment must have run first.
        if(animated) {
            // On ajoute une animation de translation vers la droite
            transaction.setCustomAnimations(R.anim.right_translate, R.anim.left_translate);
        }

        // On masque le fragment précédent
        transaction.hide(this.historyFragments.get(this.historyFragments.size() - 1));

        // On ajoute le nouveau fragment
        transaction.add(R.id.frame_container, fragment);

        // On commit la transaction
        transaction.commitAllowingStateLoss();

        // On met à jour l'historique
        this.historyFragments.add(fragment);
    }

    /**
     * Cela push une vue modale.
     */
    public void pushModalFragment(Fragment fragment, boolean animated) {
        // On récuppère le Fragment Manager
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // Same stack rule as pushFragment, with a vertical animation and a plain commit(), which
        // throws if called after the activity state was saved.
        if(animated) {
            // On ajoute une animation de translation verticale
            transaction.setCustomAnimations(R.anim.bottom_translate, R.anim.top_translate);
        }

        // On masque le fragment précédent
        transaction.hide(this.historyFragments.get(this.historyFragments.size() - 1));

        // On ajoute le nouveau fragment
        transaction.add(R.id.frame_container, fragment);

        // On commit la transaction
        transaction.commit() ;

        // On met à jour l'historique
        this.historyFragments.add(fragment);
    }

    /**
     * Cela remplace le dernier fragement par le nouveau.
     */
    public void replaceFragment(final Fragment fragment, boolean animated) {
        // On récuppère le Fragment Manager
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // Adds the new fragment on top without hiding the old one, then removes the old one 700 ms
        // later so the animation plays over it: the one just under the new fragment when the
        // delayed task runs, none if back has removed the new fragment by then.
        if(animated) {
            // On ajoute une animation de translation vers la droite
            transaction.setCustomAnimations(R.anim.right_translate, R.anim.left_translate);
        }

        // On ajoute le nouveau fragment
        transaction.add(R.id.frame_container, fragment);

        // On commit la transaction
        transaction.commit() ;

        // On met à jour l'historique
        this.historyFragments.add(fragment);

        // On supprime l'ancien fragment
        if (this.historyFragments != null && this.historyFragments.size() > 1) {
            // Size is always at least 1 after the add above, so this branch runs only when a
            // previous fragment existed.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable(){
                public void run() {
                    // On récuppère le précédent fragment
                    int indexPrevious = historyFragments.indexOf(fragment) - 1;
                    if (indexPrevious >= 0) {
                        // On supprime le précédent fragment
                        removeFragment(historyFragments.get(indexPrevious));
                    }
                }
            }, 700);
        }
    }

    /**
     * Cela revient au premier fragment de la collection.
     */
    public void backToFirst(boolean animated) {
        // Only PIMainActivity unwinds to the first fragment; other subclasses just refresh the
        // current one.
        if(this instanceof PIMainActivity) {

            // Removes every fragment above index 0 in one transaction and shows the first, which
            // was hidden by the push that covered it.
            if(this.historyFragments.size() > 1) {

                // On récuppère le Fragment Manager
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

                if(animated) {
                    // On ajoute une animation de translation vers la droite
                    transaction.setCustomAnimations(R.anim.left_translate_back, R.anim.right_translate_back);
                }

                // On fait une boucle sur le tableau de fragment pour les supprimer
                for (int i = this.historyFragments.size() - 1; i > 0 ; i--) {
                    // On supprime le fragment
                    transaction.remove(this.historyFragments.get(i));
                }


                // On récuppère le premier fragment
                Fragment firstFragment = this.historyFragments.get(0);

                // On montre le fragment précédent
                transaction.show(firstFragment);

                // On met à jour l'historique
                this.historyFragments.clear();
                // History then holds exactly one fragment, so the size check below is always true
                // here.
                this.historyFragments.add(firstFragment);

                // On commit la transaction
                transaction.commit() ;

                // On relance le fragment affiché
                if(this.historyFragments.size() > 0) {
                    // onResume is called by hand so the shown fragment refreshes its navigation
                    // bar; show() alone does not trigger it.
                    this.historyFragments.get( this.historyFragments.size() - 1 ).onResume();
                }
            }
        }

        // On met à jour la barre de navigation
        backNavbar();
    }

    /**
     * Cela ajoute le fragment envoyé en paramètre et supprime les autres fragments, sauf le premier.
     */
    public void pushFragmentAndRemoveOther(final Fragment fragment, boolean animated) {
        // On récuppère le Fragment Manager
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if(animated) {
            // On ajoute une animation de translation vers la droite
            transaction.setCustomAnimations(R.anim.right_translate, R.anim.left_translate);
        }

        // On ajoute le nouveau fragment
        transaction.add(R.id.frame_container, fragment);

        // On commit la transaction
        transaction.commit() ;

        // On met à jour l'historique
        this.historyFragments.add(fragment);

        // On supprime les autres fragments
        Handler handler = new Handler();
        // Always true after the add above. After 700 ms, fragments between the first and the last
        // are removed, each in its own transaction, and history shrinks to [first, last]; nothing
        // is done if back has removed the pushed fragment by then.
        if(this.historyFragments.size() > 1) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (!historyFragments.contains(fragment)) {
                        return;
                    }
                    // On récuppère le premier fragment
                    Fragment firstFragment = historyFragments.get(0);
                    // On récuppère le dernier fragment
                    Fragment  lastFragment = historyFragments.get(historyFragments.size() - 1);

                    // On fait une boucle sur le tableau de fragment pour les supprimer
                    for (int i = 1; i <= historyFragments.size() - 1; i++) {
                        // Skips the last index so the fragment pushed above stays; index 0 is
                        // never visited.
                        if(i != historyFragments.size() - 1) {
                            // On récuppère le Fragment Manager
                            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction() ;
                            // On supprime le fragment
                            transaction.remove(historyFragments.get(i));
                            // On commit la transaction
                            transaction.commitAllowingStateLoss() ;
                        }
                    }


                    // On met à jour l'historique
                    historyFragments.clear();
                    historyFragments.add(firstFragment);
                    historyFragments.add(lastFragment);
                }
            }, 700);
        }

    }

    /**
     * Cela change le fragment qui se trouve dans le frame_container
     */
    public void setFragment(Fragment fragment, boolean animated) {
        // On récuppère le Fragment Manager
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction() ;

        // Replaces everything in the container and resets history to this single fragment; this is
        // the call that sets up the stack that push methods expect.
        if(animated) {
            // On ajoute une animation de translation vers la droite
            transaction.setCustomAnimations(R.anim.right_translate, R.anim.left_translate);
        }

        // On remplace le fragment
        transaction.replace(R.id.frame_container, fragment);
        // On commit la transaction
        transaction.commitAllowingStateLoss() ;

        // On met à jour l'historique
        this.historyFragments.clear();
        // commitAllowingStateLoss lets this run after state is saved, at the risk of the change
        // being lost on restore.
        this.historyFragments.add(fragment);
    }

    /**
     * Appelé lorsqu'on veut revenir en arrière.
     */
    public void back(boolean animated) {

        // With one fragment or none left, back closes the activity instead of popping.
        if (this.historyFragments != null && this.historyFragments.size() > 1) {

            // On récuppère le Fragment Manager
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction() ;

            if(animated) {
                // On ajoute une animation de translation vers la droite
                transaction.setCustomAnimations(R.anim.left_translate_back, R.anim.right_translate_back);
            }

            // On montre le fragment précédent
            transaction.show(this.historyFragments.get(this.historyFragments.size() - 2));
            // On supprime le dernier fragment
            transaction.remove(this.historyFragments.get(this.historyFragments.size() - 1));
            // On met à jour l'historique
            this.historyFragments.remove(this.historyFragments.size() - 1);


            // On commit la transaction
            transaction.commit() ;

            // On met à jour la barre de navigation
            backNavbar();

        } else {
            // On ferme l'activitée
            finish();
        }
    }

    /**
     * Cela met à jour la bar de navigation.
     */
    public void backNavbar() {
        // Calls onResume on the top fragment by hand, which is how fragments here update the
        // navigation bar.
        if(this.historyFragments.size() > 0) {
            this.historyFragments.get( this.historyFragments.size() - 1 ).onResume();
        }
    }

    /**
     * Cela retourne l'historique des fragements.
     */
    public ArrayList<Fragment> getHistoryFragments() {
        return  this.historyFragments;
    }

    /**
     * Cela set l'historique des fragments.
     */
    public void setHistoryFragments(ArrayList<Fragment> historyFragments) {
        // Replaces the list reference without touching the fragment manager, so the caller must
        // pass a list that matches the fragments actually added.
        this.historyFragments = historyFragments;
    }

    /**
     * Cela retourne le fragment actuel.
     */
    public Fragment getCurrentFragment() {
        // Returns null when history is empty, as before setFragment has been called.
        if(this.historyFragments.size() > 0) {
            return this.historyFragments.get( this.historyFragments.size() - 1 );
        } else {
            return null ;
        }
    }


    /**
     * Appélé au démarrage de l'activité.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }


    /**
     * Appélé à l'arrêt de l'activité.
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

}
