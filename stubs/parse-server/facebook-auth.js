// Stand-in for Parse Server's Facebook auth check (which asks Graph API /me): accepts only the
// stand-in account of stubs/facebook-account.json (same id and access_token).
const fs = require('fs');
const path = require('path');

const account = JSON.parse(fs.readFileSync(path.join(__dirname, '..', 'facebook-account.json'), 'utf8'));

module.exports = {
  validateAuthData(authData) {
    if (authData && authData.id === account.id && authData.access_token === account.access_token) {
      return Promise.resolve();
    }
    return Promise.reject(new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'Facebook auth is invalid for this user.'));
  },
  validateAppId() {
    return Promise.resolve();
  },
};
